/*
 * Turns a playback position returned by page script into a progress percentage of the material's
 * Duration and saves the position as videoTime.
 */
package app.classroom;

import android.webkit.ValueCallback;

import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;

public final class PlaybackTimeCallback implements ValueCallback {

    final public MaterialViewer viewer;

    public PlaybackTimeCallback(MaterialViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onReceiveValue(Object o) {
        String v = (String) o;
        if( v != null ) {
            // the script result arrives as a quoted string
            String time = v.replaceAll("^\"|\"$", "");
            // Non-numeric text makes Double.valueOf throw NumberFormatException.
            Double curDuration = Double.valueOf(time);
            double percent = curDuration / viewer.material.fileAttribute.Duration;
            // For example, 45 of a 60 duration gives 0.75 and so 75; positions past the end are
            // capped at 100.
            percent = Math.round( Math.min(1, percent) * 100 );
            ClassroomSubjectActivity activity = (ClassroomSubjectActivity) viewer.source;
            PageProgress data = activity.navigator.loadActivity();
            data.videoTime = curDuration;
            activity.selectPage((int) percent);
            activity.navigator.saveActivity(data);
        }
    }
}
