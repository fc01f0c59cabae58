/*
 * Bundles several unrelated jobs in one class, with three untyped fields whose types depend on
 * kind. As a network client (kind 0) it sends a Volley request with conditional headers taken from
 * the cached entry. It reads the body into a pooled buffer, turns failures into Volley errors, and
 * retries through the request's retry policy. As a content scanner (kind 3) it maps the folders
 * under a content path to their configs. The other kinds work in onPause and pass their result to
 * onStop through a one-element array or an exception left in payload; onStop then updates the
 * screen.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.calc.FileUtil;
import app.calc.ResultSlipPresenter;
import app.classroom.DataImporter;
import app.classroom.DocumentMaterialViewer;
import app.classroom.PageProgress;
import app.classroom.SubjectAdapter;
import app.db.ops.DialogHelper;
import app.math.LifecycleCallbacks;
import app.math.ResultCallback;
import app.net.StatusMessage;
import app.settings.AppSettings;

import com.zenvotro.nicev.NicePdfViewer;
import com.gallatec.testcentreclient.act.AppController;
import com.gallatec.testcentreclient.act.ClassroomActivity;
import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;

import app.ui.ScreenUtils;

import exam.ContentConfig;
import exam.ContentItem;
import exam.ExamSession;
import exam.LectureItem;
import exam.ProductManifest;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.ClientError;
import com.android.volley.Header;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpResponse;

import app.notifications.DownloadManager;

import app.records.ResultRecord;

import util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

// "kind" selects which task the background and completion callbacks run.
public final class Worker implements LifecycleCallbacks {

    public int kind;
    public Object target;
    public Object payload;
    /**
     * Depending on kind, this holds the folder-to-config map, the byte pool, or the presenter,
     * activity or viewer that a task reports to.
     */
    public final Object holder;


    public Worker(Object holder, Object payload, Object target, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Stores three reflected methods under kind 6.
     */
    public Worker(Method payload, Method target, Method holder) {
        this.kind = 6;
        this.payload = payload;
        this.target = target;
        this.holder = holder;
    }

    /**
     * Both payload and target end up set from path: payload holds the path as given and target its
     * absolute form, which loadDirectories scans. The map is filled at once, so the worker is
     * usable straight after construction.
     */
    public Worker(final String path) {
        this.kind = 3;
        this.payload = "";
        this.target = "";
        this.payload = path;
        this.target = new File(path).getAbsolutePath();
        this.holder = new HashMap();
        this.loadDirectories();
    }

    public Worker(BaseHttpStack stack) {
        // Volley's pool (DialogHelper.readResponseBytes reads into it), with the copy's 4096-byte limit.
        this(stack, new ByteArrayPool(4096));
    }

    /**
     * The stack is stored in both target and payload; performRequest calls it through target.
     */
    public Worker(BaseHttpStack stack, ByteArrayPool pool) {
        this.kind = 0;
        this.target = stack;
        this.payload = stack;
        this.holder = pool;
    }

    // Maps every subfolder name of the content path to the first content config it holds.
    public final void loadDirectories() {
        final Map folders = ((Map) this.holder);
        // Clearing first drops folders that have since disappeared. If the path is no longer a
        // directory, the map is left empty.
        folders.clear();
        final String currentPath = (String) this.target;
        final File currentDir = new File(currentPath);
        if (!currentDir.isDirectory()) {
            return;
        }
        // listFiles returns null when the directory cannot be read, and that case adds nothing.
        final File[] directories = currentDir.listFiles();
        if (directories != null && directories.length != 0) {
            final int length = directories.length;
            for (int i = 0; i < length; ++i) {
                final File currentFile = directories[i];
                if (currentFile.isDirectory()) {
                    final String folderName = currentFile.getName();
                    // Only the first entry of the folder's manifest is kept.
                    final ContentConfig config = (ContentConfig) new ProductManifest(currentPath, folderName).contentList.get(0);
                    folders.put(folderName, config);
                }
            }
        }

    }

    /**
     * Each pass of the loop is one attempt. The method returns on 304 or 2xx, and it throws either
     * at once or when the retry policy gives up. A retry starts the next pass with a fresh
     * response and body.
     */
    public final NetworkResponse performRequest(final Request request) throws VolleyError {
        // Taken once before the loop, so the elapsed times reported include earlier failed
        // attempts.
        long requestStart = SystemClock.elapsedRealtime();
        while (true) {
            Collections.emptyList();
            HttpResponse response = null;
            byte[] responseData = null;
            try {
                final int statusCode;
                Cache.Entry cacheHeaders = request.getCacheEntry();
                final Map<String, String> headerMap;
                // Without a cached entry, no conditional headers are sent and the server must
                // answer in full.
                if (cacheHeaders == null) {
                    headerMap = Collections.emptyMap();
                } else {
                    HashMap<String, String> targetHeaders = new HashMap<>();
                    String etag = cacheHeaders.etag;
                    if (etag != null) {
                        targetHeaders.put("If-None-Match", etag);
                    }
                    long lastModified = cacheHeaders.lastModified;
                    if (lastModified > 0) {
                        // The HTTP date format in GMT, with English day and month names whatever
                        // the device locale is. A lastModified of 0 or less sends no
                        // If-Modified-Since.
                        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                        targetHeaders.put("If-Modified-Since", formatter.format(new Date(lastModified)));
                    }
                    headerMap = targetHeaders;
                }
                // If this throws, response stays null, and the IOException branch treats that as
                // no connection.
                response = ((BaseHttpStack) target).executeRequest(request, headerMap);
                statusCode = response.getStatusCode();
                List responseHeaders = response.getHeaders();
                // 304 means the cached copy is still valid, so no body is read and the elapsed
                // time and headers are handed on.
                if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    return DialogHelper.notModifiedResponse(request, SystemClock.elapsedRealtime() - requestStart, responseHeaders);
                } else {
                    InputStream content = response.getContent();
                    // A missing body becomes an empty array, so responseData is not null when the
                    // status is judged below.
                    if (content != null) {
                        responseData = DialogHelper.readResponseBytes(content, response.getContentLength(), (ByteArrayPool) holder);
                    } else {
                        responseData = new byte[0];
                    }
                    DialogHelper.logResponse(SystemClock.elapsedRealtime() - requestStart, request, responseData, statusCode);
                    // A non-2xx status is turned into an IOException on purpose: the handler below
                    // then sees both response and responseData set and picks auth, client or
                    // server error from the code.
                    if (statusCode >= 200 && statusCode <= 299) {
                        return new NetworkResponse(statusCode, responseData, false, SystemClock.elapsedRealtime() - requestStart, responseHeaders);
                    } else {
                        throw new IOException();
                    }
                }
            } catch (SocketTimeoutException exception) {
                PathParser parser = new PathParser("socket", new TimeoutError());
                RetryPolicy policy = request.getRetryPolicy();

                // Read before retry grows it, so the marker shows the timeout of the attempt that
                // just failed. After a retry the catch ends and the loop starts the next attempt.
                int oldTimeout = policy.getCurrentTimeout();
                try {
                    VolleyError error = (VolleyError) parser.data;
                    // retry counts the attempt and grows the timeout by the multiplier (2500 ms
                    // with multiplier 1.0 becomes 5000 ms, then 10000 ms); it throws error once no
                    // attempt remains, so maxRetries 1 gives up on the second timeout.
                    policy.retry(error);
                    {
                        request.addMarker(String.format("%s-retry [timeout=%s]", parser.state, oldTimeout));
                    }
                } catch (VolleyError e) {
                    request.addMarker(String.format("%s-timeout-giveup [timeout=%s]", parser.state, oldTimeout));
                    throw e;
                }
            } catch (MalformedURLException ex) {
                throw new RuntimeException("Bad URL " + request.getUrl(), ex);
            } catch (IOException ex) {
                int statusCode = 0;
                PathParser parser = null;
                // No response at all means the server was never reached, so this fails at once
                // without consulting the retry policy.
                if (response == null) {
                    throw new NoConnectionError(ex);
                } else {
                    statusCode = response.getStatusCode();
                    Object[] logParams = new Object[2];
                    logParams[0] = statusCode;
                    logParams[1] = request.getUrl();
                    VolleyLog.e("Unexpected response code %d for %s", logParams);
                }
                // A status arrived but the body could not be read, so this is treated as a network
                // error and is eligible for retry.
                if (responseData == null) {
                    parser = new PathParser("network", new NetworkError());
                } else {
                    List headers = response.getHeaders();
                    SystemClock.elapsedRealtime();
                    Map<String, String> headerMap;
                    if (headers != null) {
                        if (headers.isEmpty()) {
                            headerMap = Collections.emptyMap();
                        } else {
                            headerMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                            Iterator iterator = headers.iterator();
                            while (iterator.hasNext()) {
                                Header header = (Header) iterator.next();
                                headerMap.put(header.getName(), header.getValue());
                            }
                        }
                    }
                    if (headers != null) {
                        Collections.unmodifiableList(headers);
                    }

                    // Only 401 and 403 are retried. Other 4xx codes fail at once with ClientError,
                    // and any remaining code fails with ServerError; neither touches the retry
                    // policy.
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        parser = new PathParser("auth", new AuthFailureError());
                    } else if (statusCode >= 400 && statusCode <= 499) {
                        throw new ClientError();
                    } else {
                        throw new ServerError();
                    }
                }
                // Only network errors and 401 or 403 reach this point; the retry policy decides
                // whether another attempt is made.
                RetryPolicy policy = request.getRetryPolicy();

                int oldTimeout = policy.getCurrentTimeout();

                try {
                    VolleyError error = (VolleyError) parser.data;


                    policy.retry(error);
                    {
                        request.addMarker(String.format("%s-retry [timeout=%s]", parser.state, oldTimeout));
                        continue;
                    }
                } catch (VolleyError e) {
                    request.addMarker(String.format("%s-timeout-giveup [timeout=%s]", parser.state, oldTimeout));
                    throw e;
                }
            }
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onPause() {
        switch (this.kind) {
            case 2: {
                // Extract the downloaded content
                final ResultSlipPresenter slip = (ResultSlipPresenter) this.holder;
                final Boolean[] result = (Boolean[]) this.target;
                final String unzipFolder = (String) this.payload;

                // The destination is emptied first so that files from an older copy of the content
                // cannot survive alongside the new ones.
                final File folder = new File(AppSettings.contentFolder, (String) slip.data);
                if (folder.exists()) {
                    FileUtil.deleteRecursively(folder);
                }
                folder.mkdirs();

                // A failed unzip reports false and returns before the update file is written and
                // before the zip is deleted, so the zip stays on disk.
                try {
                    FileUtil.unzip(unzipFolder, folder.getAbsolutePath());
                } catch (Exception ex) {
                    result[0] = false;
                    return;
                }

                final File updFile = (File) slip.presenter;
                final String json = (String) slip.view;
                // A failure writing the update file is ignored, and the task still reports
                // success.
                try {
                    try (FileWriter fw = new FileWriter(updFile, false)) {
                        fw.write(json);
                    }
                } catch (IOException ex) { }

                //Delete the temp zip file
                File zip = new File((String) this.payload);
                if (zip.exists()) zip.delete();

                result[0] = true;
                // Rescans the shared worker so that the newly extracted folder shows up in its
                // map.
                Worker w = CommonUtils.getWorker();
                w.loadDirectories();
                return;
            }
            case 4: {
                final String section = AppSettings.correctionFolder;
                final ContentItem item = (ContentItem) this.target;
                final ExamSession session = (ExamSession) this.payload;
                final LinkedHashMap responses = session.toMap();
                // The file name is the first 15 characters of the hash of the item's key, so
                // saving the same item again overwrites its earlier correction file.
                String name = DialogHelper.hash(item.getKey());
                name = name.substring(0, 15);
                final ResultRecord entry = new ResultRecord(responses, name);
                final String sectionFolder = section;
                try {
                    final String name2 = entry.name;
                    final String text = entry.toText();
                    final String filePath = CommonUtils.buildPath(sectionFolder, name2 + ".txt");
                    // A write failure is left in payload for onStop to report. getBytes uses the
                    // platform default charset.
                    try (final FileOutputStream fos = new FileOutputStream(new File(filePath))) {
                        fos.write(text.getBytes());
                    }
                }
                catch (Exception ex2) {
                    this.payload = ex2;
                }
                return;
            }
            default: {
                // Fills slot 0 of the caller's array with the topic's file, which onStop then
                // opens.
                final File[] files = (File[]) this.payload;
                final ContentItem topic = (ContentItem) this.target;
                files[0] = topic.getFile();
                FileUtil.getCacheFolder(topic.fileAttribute.Filename, false);
                return;
            }
            case 1: {
                final StatusMessage[] msg = (StatusMessage[]) this.payload;
                final ClassroomActivity outRef = (ClassroomActivity) this.holder;

                // Rescanned so that content extracted since the last scan is found by the course's
                // selectedClass.
                final Worker w = CommonUtils.getWorker();
                w.loadDirectories();
                Map<String, ContentConfig> list = (Map<String, ContentConfig>) w.holder;
                // The config is stored on the activity even when it is null; the checks below then
                // report no lecture materials.
                ContentConfig config = list.get(outRef.currentCourse.selectedClass);
                StatusMessage status;
                outRef.contentConfig = config;
                // The class succeeds only if at least one assigned subject name matches a lecture
                // name, ignoring case. For example, subjects Math and Art against lectures math
                // and Physics give one match and "Successful". No match gives the second failure
                // message.
                if (config != null && config.learnContent != null) {
                    if (config.learnContent.items.size() == 0) {
                        status = new StatusMessage("The selected class does not have lecture materials", false);
                    } else {
                        final ArrayList<LectureItem> filtered = new ArrayList<LectureItem>();
                        final DataImporter course = outRef.currentCourse;
                        outRef.classroomInfo = course.findClass(course.selectedClass);
                        outRef.selectedItems = outRef.classroomInfo.getSubjectNames();
                        for (final String subject : (List<String>) outRef.selectedItems) {
                            LectureItem match = null;
                            for (final LectureItem lecture : (List<LectureItem>) outRef.contentConfig.learnContent.items) {
                                if (lecture.name.equalsIgnoreCase(subject)) {
                                    match = lecture;
                                    break;
                                }
                            }
                            if (match != null) {
                                filtered.add(match);
                            }
                        }
                        if (filtered.size() == 0) {
                            status = new StatusMessage("The selected class does not contain the subjects assigned to you.", false);
                        } else {
                            status = new StatusMessage("Successful", true);
                        }
                    }
                }
                else {
                    status = new StatusMessage("The selected class does not have lecture materials", false);
                }
                // Left in the caller's array for onStop, which shows a dialog on failure or the
                // subject list on success.
                msg[0] = status;
                return;
            }
        }
    }

    @Override
    public final void onStop() {
        switch (this.kind) {
            case 2: {
                // The download's notification is dismissed whatever the outcome. With no callback
                // set, nothing else is reported.
                DownloadManager.getInstance().dismiss(((ResultSlipPresenter) this.holder).tag);
                final Boolean[] status = (Boolean[]) this.target;
                if (status[0]) {
                    final ResultCallback callback = (ResultCallback) ((ResultSlipPresenter) this.holder).callbackHolder;
                    if (callback == null) {
                        return;
                    }
                    // The success message starts with the text held in detailContainer.
                    callback.onResult(new StatusMessage((String) ((ResultSlipPresenter) this.holder).detailContainer + " successfully downloaded", true));
                }
                else {
                    final ResultCallback callback2 = (ResultCallback) ((ResultSlipPresenter) this.holder).callbackHolder;
                    if (callback2 == null) {
                        return;
                    }
                    callback2.onResult(new StatusMessage("An error occurred while extracting content", false));
                }
                return;
            }
            case 4:
                // The correction of the test could not be written (see onPause)
                if (this.payload instanceof Exception) {
                    Toast.makeText(AppController.getInstance().getApplicationContext(), "The test's correction could not be saved", Toast.LENGTH_LONG).show();
                }
                return;
            default: {
                final DocumentMaterialViewer viewer = (DocumentMaterialViewer) this.holder;
                final File file = ((File[]) this.payload)[0];
                if (file != null) {
                    final NicePdfViewer pdfViewer = (NicePdfViewer) viewer.view;
                    final String absolutePath = file.getAbsolutePath();
                    // The page-change listener is detached while the document reloads and is
                    // restored in finally, whether the load works or not.
                    final Runnable pageChanged = pdfViewer.pageChangedListener;
                    pdfViewer.pageChangedListener = null;
                    try {
                        // The previous document's renderer is closed before the new file is
                        // opened.
                        PdfRenderer renderer = pdfViewer.pdfRenderer;
                        if (renderer != null) {
                            renderer.close();
                            pdfViewer.pdfRenderer = null;
                        }
                        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(absolutePath),
                                ParcelFileDescriptor.MODE_READ_ONLY);
                        try {
                            pdfViewer.pdfRenderer = new PdfRenderer(descriptor);
                        } catch (Exception e) {
                            // The renderer owns the descriptor only once it is made
                            descriptor.close();
                            throw e;
                        }
                        // The size of the first page is recorded for layout. A document with no
                        // pages keeps the previous size.
                        if (pdfViewer.pdfRenderer.getPageCount() > 0) {
                            PdfRenderer.Page page = pdfViewer.pdfRenderer.openPage(0);
                            pdfViewer.pageWidth = page.getWidth();
                            pdfViewer.pageHeight = page.getHeight();
                            page.close();
                        }
                        // A new matrix resets any pan or zoom left over from the previous
                        // document.
                        pdfViewer.panMatrix = new Matrix();
                        pdfViewer.renderPages(true);
                    } catch (Exception e) {
                        pdfViewer.pdfRenderer = null;
                    } finally {
                        pdfViewer.setOnPageChangedEvent(pageChanged);
                    }
                    final ClassroomSubjectActivity activity = (ClassroomSubjectActivity) viewer.source;
                    // The saved reading progress for this activity; its page is 1-based, and 0
                    // means the document has not been opened yet.
                    final PageProgress progress = activity.navigator.loadActivity();
                    int page = progress.page;
                    // A value of 0 means the document was never opened. It is marked as page 1,
                    // and progress becomes 100 divided by the page count; 20 pages gives 5. A
                    // document that did not open, or has no pages, gives no progress.
                    if (page == 0) {
                        progress.page = 1;
                        // Keeps pageViewCount at least 1 now that the first page counts as viewed.
                        progress.pageViewCount = Math.max(progress.pageViewCount, progress.page);
                        activity.navigator.saveActivity(progress);
                        int percent = progress.page * 100;
                        PdfRenderer renderer = ((NicePdfViewer) viewer.view).pdfRenderer;
                        if (renderer != null && renderer.getPageCount() > 0) {
                            activity.selectPage(percent / renderer.getPageCount());
                        }
                    } else if (page > 1) {
                        // Reopen at the page before the last one viewed
                        final NicePdfViewer pdf = (NicePdfViewer) viewer.view;
                        page -= 2;
                        int targetPage = Math.max(0, page);
                        PdfRenderer renderer = pdf.pdfRenderer;
                        if (renderer != null && renderer.getPageCount() != 0) {
                            // The 0-based index is clamped to the last page. For example, last
                            // page 5 gives index 3, and with 3 pages that becomes 2.
                            int index = Math.max(0, Math.min(targetPage, pdf.pdfRenderer.getPageCount() - 1));
                            pdf.panMatrix = new Matrix();
                            RectF bounds = pdf.computeFitBounds();
                            // Pages are stacked vertically, so shifting up by index page heights
                            // shows that page. For example, index 3 with bounds 800 high moves the
                            // view by -2400.
                            pdf.panMatrix.postTranslate(0.0F, bounds.height() * -index);
                            pdf.renderPages(true);
                        }
                    }
                }
                return;
            }
            case 1: {
                final StatusMessage[] status = (StatusMessage[]) this.payload;
                if (!status[0].success) {
                    DialogHelper.showDialog((Context) this.target, status[0].message, "Select Class", "", null, "Close");
                } else {
                    final ClassroomActivity activity = (ClassroomActivity) this.holder;
                    activity.uploadPending = true;
                    // Small screens get a single-column list; others get a two-column grid.
                    if (ScreenUtils.isSmallScreen(activity)) {
                        activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                    } else {
                        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
                        activity.recyclerView.setLayoutManager(layoutManager);
                    }
                    // The adapter lists the content config's subjects, narrowed to this class's
                    // code and the student's subject names.
                    activity.adapter = new SubjectAdapter(activity.contentConfig);
                    activity.recyclerView.setAdapter(activity.adapter);
                    activity.adapter.filterSubjects(activity.classroomInfo.code, activity.selectedItems);
                }
                return;
            }
        }
    }
}
