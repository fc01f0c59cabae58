/*
 * Runs one of several load jobs chosen by kind. The jobs are restoring a saved test session,
 * reading a stored correction, loading cached class data into an importer, importing a given map,
 * or turning an exam summary into per-subject value rows. onPause does the work and leaves the
 * result in a shared slot, either an array element or the importer's fields. onStop then hands
 * that slot to a ResultCallback or runs a Runnable, so onPause has to run first. The four Object
 * fields change meaning with kind and are cast back on use.
 */
package app.background;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.tasks.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.calc.FileUtil;
import app.calc.TestSession;
import app.calc.TestActionCallback;

import app.math.LifecycleCallbacks;
import app.math.ResultCallback;

import app.cache.CacheEntry;

import util.CommonUtils;

import app.db.ops.DialogHelper;

import app.classroom.DataImporter;

import app.settings.AppSettings;

import exam.ContentItem;
import exam.ExamSession;
import exam.ExamSummary;
import exam.SubjectSummary;

public final class AsyncLoadTask implements LifecycleCallbacks {

    public static AsyncLoadTask instance;

    public final int kind; // selects the task this instance performs
    /**
     * holder, payload, extra and callback carry different types for each kind; each onPause and
     * onStop branch casts them to what its constructor stored.
     */
    public Object holder;
    public Object payload;
    public final Object extra;
    public Object callback;

    /**
     * payload is a fresh Object that serves only as a lock, shared by flush and the handler's
     * callback on the main looper.
     */
    public AsyncLoadTask() {
        kind = 0;
        payload = new Object();
        extra = new Handler( Looper.getMainLooper(), new CacheHandlerCallback( this ) );
    }

    /**
     * Kind 1: session is a one-element slot that onPause fills. testType is kept in callback and
     * used as the cache key, and the callback object goes into holder for onStop.
     */
    public AsyncLoadTask( TestSession[] session, String testSource, String testType, TestActionCallback callback ) {
        kind = 1;
        payload = session;
        extra = testSource;
        this.callback = testType;
        holder = callback;
    }

    /**
     * The caller picks kind through mode. For 3, payload is the ContentItem, extra a one-element
     * ExamSession slot and call the ResultCallback. For 4, target is the DataImporter, source a
     * Context and context the class name. Any other mode imports the Map passed as context.
     */
    public AsyncLoadTask( Object target, Object source, Object context, Object call, int mode ) {
        this.kind = mode;
        holder = target;
        payload = source;
        extra = context;
        callback = call;
    }

    /**
     * Kind 2: extra gets the four row titles, callback the subject names for each row, holder one
     * Double array per metric indexed by subject position, and payload the four total lines.
     */
    public AsyncLoadTask( ExamSummary result ) {
        kind = 2;
        String[] resultCases = new String[]{ "Score", "Questions Answered Correctly", "Time Spent", "Speed" };
        extra = resultCases;
        payload = new String[]{};
        // All four rows share this one names array rather than separate copies.
        String[] subjectList = result.subjectNames.toArray( new String[0] );
        callback = new ArrayList<String[]>();
        holder = new ArrayList<Double[]>();
        for( int i = 0; i < 4; i++ ) {
            ( ( List<String[]> ) callback ).add( subjectList );
            ( ( List<Double[]> ) holder ).add( new Double[ subjectList.length ] );
        }
        payload = new String[ resultCases.length ];
        int pos = 0;
        LinkedHashMap< String, SubjectSummary > summary = result.subjectStats;
        // Values land by iteration position, not by name, so subjectStats must follow
        // subjectNames' order and have no more entries than it, or the write runs past the arrays.
        for( String subject : summary.keySet() ) {
            SubjectSummary subjectSummary = summary.get( subject );
            ( ( List<Double[]> ) holder ).get( 0 )[ pos ] = subjectSummary.scoreMark;
            ( ( List<Double[]> ) holder ).get( 1 )[ pos ] = ( double )subjectSummary.totalCorrect;
            ( ( List<Double[]> ) holder ).get( 2 )[ pos ] = ( double )subjectSummary.totalTime;
            ( ( List<Double[]> ) holder ).get( 3 )[ pos++ ] = subjectSummary.totalTime == 0 ? 0 : ( double )Math.round( subjectSummary.totalAttempt * 60.0 / subjectSummary.totalTime * 10 ) / 10;
        }
        ( ( String[] ) payload )[ 0 ] = "Total: " + ( int )result.totalScore + "/" + ( int )result.scoreMark;
        ( ( String[] ) payload )[ 1 ] = "Total: " + result.totalCorrectAttempt + "/" + result.questionCount;
        ( ( String[] ) payload )[ 2 ] = "Total: " + CommonUtils.formatDuration( result.totalTime, "hour", "minute", "second", true );
        ( ( String[] ) payload )[ 3 ] = "Average: " + ( double )Math.round( result.totalAttempt * 60.0 / result.attemptTime );
    }


    /**
     * Only takes and releases payload's monitor, so it waits until any thread holding that lock,
     * such as the handler callback, lets go.
     */
    public final void flush() {
        synchronized( payload ) {
        }
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onPause() {
        switch( kind ) {
            case 1:
                TestSession[] slot = ( TestSession[] )payload;
                String dataSource = ( String )extra;
                String id = ( String )callback;
                TestSession session = null;
                TaskRunner cache = new TaskRunner( 10, AppSettings.testFolder );
                // With no cached entry, or any exception while restoring, session stays null and
                // the caller's slot gets null.
                if( cache.has( id ) ) try {
                    CacheEntry entry = cache.load( id );
                    Map< String, Object > data = ( Map< String, Object > )entry.value;
                    TestSession loaded = new TestSession( data, true );
                    // The shared instance is set before the catch-up and save, so it keeps this
                    // object even if a later step throws and the slot gets null.
                    TestSession.instance = loaded;
                    loaded.centreId = dataSource;
                    loaded.testType = id;
                    ExamSession temp = loaded.cbtData;
                    int sessionDate = CommonUtils.toInt( data.get( "date" ) );
                    // Only a started, unfinished test catches up, one tick per elapsed
                    // unit, capped at the remaining time; totalTime 3600, usedTime 3500 and diff
                    // 300 give 100 steps.
                    if( !temp.done ) if( temp.usedTime > 0 ) {
                        int diff = CommonUtils.toInt( CommonUtils.now() - sessionDate );
                        // A negative gap, where the clock reads earlier than the stored date, ends
                        // the test at once.
                        if( diff < 0 ) temp.finish();
                        else {
                            diff = Math.min( diff, temp.totalTime - temp.usedTime );
                            for( int i = 0; i < diff; i++ ) temp.tick();
                        }
                    }
                    // Saved after the catch-up so the stored copy includes the added ticks.
                    loaded.saveLocalCopy();
                    // only handed out once fully restored
                    session = loaded;
                } catch( Exception ignored ) {}
                slot[ 0 ] = session;
                break;
            case 3:
                ContentItem item = ( ContentItem )payload;
                TaskRunner store = new TaskRunner( 10, AppSettings.correctionFolder );
                // The key is the first 15 characters of the item key's hash, so the same item
                // always maps to the same entry.
                String key = DialogHelper.hash( item.getKey() ).substring( 0, 15 );
                if( ! store.has( key ) ) {
                    ( ( ExamSession[] ) extra )[ 0 ] = null;
                } else {
                    CacheEntry saved = store.load( key );
                    Map< String, Object > values = ( Map< String, Object> )saved.value;
                    ( ( ExamSession[] ) extra )[ 0 ] = ( values == null ? null : new ExamSession( values ) );
                }
                break;
            case 4:
                DataImporter importer = ( DataImporter )holder;
                Context context = ( Context )payload;
                String lectureFolder = AppSettings.lectureFolder;
                String className = ( String )extra;
                // Uses the hash from index 20 onward, a different slice than the correction key.
                String cacheKey = DialogHelper.hash( className ).substring( 20 );
                CacheEntry entry = new CacheEntry( null, cacheKey  );
                File file = new File( CommonUtils.buildPath( lectureFolder, cacheKey + ".txt" ) );
                // A parse failure leaves value null, which is then handled like a missing file.
                if( file.exists() ) try {
                    entry.parse( FileUtil.readFileText( file ) );
                } catch( Exception ignored ) {}
                boolean available = ( entry.value != null );
                if( available ) {
                    available = ( entry.expiry <= 0 || CommonUtils.now() <= entry.expiry ); // has not expired
                }
                if( ! available ) {
                    // Missing or expired data leaves the importer empty rather than holding stale
                    // classes.
                    importer.classes = new ArrayList<>();
                    importer.candidate = null;
                } else importer.importData( context, ( Map< String, Object >) entry.value );
                break;
            default:
                // Imports the given map straight away with payload as the Context; nothing is read
                // from storage.
                DataImporter dataImporter = ( DataImporter )holder;
                dataImporter.importData( ( Context ) payload, ( Map< String, Object >) extra );
        }
    }

    @Override
    public final void onStop() {
        switch( kind ) {
            case 1:
                ( ( ResultCallback ) holder ).onResult( ( ( TestSession[] )payload )[ 0 ] );
                break;
            case 3:
                ( ( ResultCallback ) callback ).onResult( ( ( ExamSession[] ) extra )[ 0 ] );
                break;
            case 4:
                // The Runnable is optional; a null callback just ends the task.
                Runnable notice = ( Runnable ) callback;
                if( notice != null ) notice.run();
                break;
            default:
                Runnable last = ( Runnable ) callback;
                if( last != null ) last.run();
        }
    }
}
