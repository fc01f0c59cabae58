/*
 * Shows a file material in one of two ways chosen by mode: an audio player page in a WebView, or a
 * panel with the file's extension, size and a save button. Three fields hold different objects per
 * mode, so every cast in reset and bind must match the mode that getView used, and getView must
 * run first. In audio mode bind loads a page whose audio source is the material file and schedules
 * a runnable; reset blanks the page and cancels it.
 */
package app.classroom;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.zenvotro.nicev.NiceRoundLabel;
import com.zenvotro.nicev.RoundButton;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;
import com.gallatec.testcentreclient.cqu.LectureFileAttribute;

import java.io.File;

import app.math.TextReplacer;
import app.imageloader.ActionRunnable;
import app.callbacks.TargetResultCallback;
import util.CommonUtils;
import bottomsheet.NavigationClickListener;
import exam.ContentItem;

public final class MaterialViewer extends TextReplacer {

    public ContentItem material;
    public View viewOrSaveButton;
    public Object extensionOrHandler;
    public Object sizeLabelOrTask;


    public MaterialViewer(ActivityHolder source, int mode) {
        super(source);
        this.mode = mode;
    }
    // 0: audio player in a WebView, otherwise file details with a save button
    public final int mode;

    @Override
    public View getView() {
        ClassroomSubjectActivity activity;
        View v;

        switch (mode) {
            case 0:
                activity = (ClassroomSubjectActivity) source;
                v = LayoutInflater.from(activity).inflate(R.layout.lecture_web_material_viewer, null);
                viewOrSaveButton = v.findViewById(R.id.webview);
                ((WebView) viewOrSaveButton).getSettings().setJavaScriptEnabled(true);
                ((WebView) viewOrSaveButton).getSettings().setAllowFileAccess(true);
                ((WebView) viewOrSaveButton).setWebViewClient(new AudioInterceptClient(this));
                Looper mainLooper = activity.getMainLooper();
                extensionOrHandler = new Handler(mainLooper);
                sizeLabelOrTask = new ActionRunnable(12, this);
                break;
            default:
                activity = (ClassroomSubjectActivity) source;
                v = LayoutInflater.from(activity).inflate(R.layout.lecture_generic_material_viewer, null);
                viewOrSaveButton = v.findViewById(R.id.save_button);
                extensionOrHandler = v.findViewById(R.id.file_extension_view);
                sizeLabelOrTask = v.findViewById(R.id.file_size_view);
                ((RoundButton) viewOrSaveButton).setOnClickListener(new NavigationClickListener(10, this));
                TargetResultCallback callback = new TargetResultCallback(5, this);
                // The callback is registered under key 83 of the activity's resultCallbacks each
                // time this view is built.
                activity.resultCallbacks.put(83, callback);
        }
        return v;
    }

    @Override
    public void reset() {
        switch (mode)
        {
            // Loading an empty page replaces the audio page, and removing the runnable keeps a
            // scheduled run from firing after reset.
            case 0:
                ((WebView) viewOrSaveButton).loadData("", "text/html", "utf-8");
                ((Handler) extensionOrHandler).removeCallbacks((ActionRunnable) sizeLabelOrTask);
                break;
        }
    }
    @Override
    public void bind(ContentItem material) {
        switch (mode) {
            case 0:
                this.material = material;
                File file = material.getFile();
                String mimeType = "audio/mpeg";
                String ext = material.fileAttribute.FileExtension;
                // The extension is compared with its dot; .wav gets audio/wav and every other
                // extension, .ogg included, is tagged audio/mpeg.
                if(ext.equalsIgnoreCase(".wav"))
                    mimeType = "audio/wav";

                // elapsedTime is a page-level variable that the timeupdate handler keeps equal to
                // the player's current time in seconds, so script evaluated later in this page can
                // read it. The runnable first runs 5000 ms after loading starts.
                String html = CommonUtils.wrapHtml("<audio id=\"audio_elem\" style=\"width:100%;\" controls><source src=\"file://"+ file.getPath() +"\" type=\""+ mimeType +"\">Unable to play audio </audio><script type=\"text/javascript\">\n" +
                        "var elapsedTime = 0;\n" +
                        "var audio = document.getElementById('audio_elem');\n" +
                        "audio.addEventListener('timeupdate', function() {\n" +
                        "    elapsedTime = audio.currentTime;\n" +
                        "});\n" +
                        "</script>");

                ((WebView) viewOrSaveButton).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

                ((Handler) extensionOrHandler).postDelayed((ActionRunnable) sizeLabelOrTask, 5000);
                break;
            default:
                // Fills the extension and size labels, then passes 100 to selectPage, the value
                // the playback viewers pass at full progress.
                this.material = material;
                LectureFileAttribute attribute = material.fileAttribute;
                ((NiceRoundLabel) extensionOrHandler).setText(  "   File Extension: " + attribute.FileExtension + "   ");
                long size = attribute.FileSize;
                String sizeText = "" + size;
                // Above 1,000,000 bytes the size is shown in binary megabytes: 1,500,000 /
                // 1,048,576 gives "1.43MB". From 1025 up to 1,000,000 it is shown in kilobytes, so
                // 1,000,000 shows as "976.6KB", and 1024 and below show bytes. String.format uses
                // the default locale, so the decimal mark can be a comma.
                if(size > 1000000) {
                    sizeText = String.format("%.2f",size / Math.pow(2, 20));
                    sizeText += "MB";
                }
                else if(size > 1024) {
                    sizeText = String.format("%.1f",size / Math.pow(2, 10));
                    sizeText += "KB";
                }
                else
                    sizeText += "B";

                ((NiceRoundLabel) sizeLabelOrTask).setText(  "   File Size: " + sizeText);
                ((ClassroomSubjectActivity) source).selectPage(100);
        }
    }

}
