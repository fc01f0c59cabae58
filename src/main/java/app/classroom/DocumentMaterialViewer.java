/*
 * Shows one lecture material in a viewer chosen by kind. Kind 0 inflates a PDF viewer, loads the
 * item on a background task runner, and reset closes that viewer's PdfRenderer. Any other kind
 * uses a WebView with JavaScript, file access and zoom enabled, and fills it with escaped text, an
 * inline PNG image or raw HTML. getView has to run before bind or reset, since both cast the view
 * field that getView sets. The host passed as source is cast to ClassroomSubjectActivity in both
 * getView and bind.
 */
package app.classroom;

import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfRenderer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import app.imageloader.ActionRunnable;
import app.imageloader.Worker;
import app.math.TextReplacer;
import app.db.ops.DialogHelper;
import app.tasks.TaskRunner;
import util.CommonUtils;
import com.zenvotro.nicev.NicePdfViewer;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;
import com.gallatec.testcentreclient.cqu.LectureFileAttribute;
import exam.ContentItem;

import java.io.File;
import java.io.InputStream;

public final class DocumentMaterialViewer extends TextReplacer {

    /**
     * For kind 0 this is the NicePdfViewer; for other kinds it is the WebView found inside the
     * inflated layout, not the layout root that getView returns.
     */
    public View view;
    public final int kind;

    @Override
    public final void reset() {

        switch (kind) {
            case 0 : {
                // Closing the renderer and clearing the field means a later reset finds null and
                // does not close the same renderer twice.
                NicePdfViewer viewer = (NicePdfViewer) view;
                PdfRenderer pdfRenderer = viewer.pdfRenderer;
                if (pdfRenderer != null) {
                    pdfRenderer.close();
                    viewer.pdfRenderer = null;
                }
                return;
            }
            default : return;
        }

    }

    @Override
    public final View getView() {

        switch (kind) {
            case 0 : {
                ClassroomSubjectActivity activity = (ClassroomSubjectActivity) source;
                NicePdfViewer viewer = (NicePdfViewer) LayoutInflater.from(activity).inflate(R.layout.lecture_pdf_material_viewer, null);
                view = viewer;
                // The page-change handler is tied to this viewer so that page events can reach it.
                viewer.setOnPageChangedEvent(new ActionRunnable(14, this));
                return view;
            }
            default : {
                ClassroomSubjectActivity activity = (ClassroomSubjectActivity) source;
                LayoutInflater inflater = LayoutInflater.from(activity);
                View root = inflater.inflate(R.layout.lecture_web_material_viewer, null);
                // The view field keeps the inner WebView for bind to load into, while the caller
                // receives root, which holds the whole layout.
                view = root.findViewById(R.id.webview);
                ((WebView) view).getSettings().setJavaScriptEnabled(true);
                ((WebView) view).getSettings().setAllowFileAccess(true);

                ((WebView) view).getSettings().setDisplayZoomControls(true);
                ((WebView) view).getSettings().setBuiltInZoomControls(true);

                ((WebView) view).getSettings().setSupportZoom(true);

                return root;
            }

        }
    }

    @Override
    public final void bind(ContentItem item) {

        switch (kind) {
            case 0 : {
                // This one-element array is handed to the worker, which can set its slot.
                final File[] pdfFile = new File[1];

                Worker action = new Worker(this, pdfFile, item, 5);
                // The PDF is loaded through the runner, not inline, so bind returns without
                // opening the file itself.
                TaskRunner runner = new TaskRunner(2, action);
                runner.execute();
                break;
            }
            default : {

                // plain text is escaped and its line breaks kept; an .html file (also typed TEXT)
                // is loaded as it is
                String data = "";
                WebView page = null;

                LectureFileAttribute file = item.fileAttribute;
                // An .html file also reports IsText, so the !IsHTML test sends it to the raw-HTML
                // branch below instead of escaping it.
                if(file.IsText() && !file.IsHTML()) {
                    data = TextUtils.htmlEncode(item.getText());
                    // \r\n is replaced before \n so that a Windows line break becomes a single
                    // <br> and no stray \r is left. For example, "a<b\r\nc" becomes "a&lt;b<br>c".
                    data = data.replace("\r\n","<br>");
                    data = data.replace("\n","<br>");
                    data = CommonUtils.wrapHtml(data);
                    page = (WebView) view;
                }
                else if(file.IsImage()){

                    // The image is embedded as a base64 PNG data URI, so the page needs no file
                    // URL. The stream is closed by the try block.
                    try (InputStream in = item.openStream()) {
                        String encodedImage = DialogHelper.encodeBitmap(BitmapFactory.decodeStream(in));

                        data = "<img style=\"width:100%;\" alt=\"Image\" src=\"" + encodedImage + "\">";
                        data = CommonUtils.wrapHtml(data);

                        // This branch loads and selects the page itself and then breaks, skipping
                        // the shared load further down.
                        CommonUtils.loadHtml((WebView) view, data);
                        ClassroomSubjectActivity activity = (ClassroomSubjectActivity) source;
                        activity.selectPage(100);
                    }
                    catch(Exception ex){
                        // the image could not be read or shown; leave the viewer as it is
                    }

                    break;
                }
                else if(file.IsHTML()){

                    data = item.getText();
                    page = (WebView) view;

                } else {
                    // A file that is neither text, image nor HTML leaves the viewer unchanged and
                    // does not call selectPage.
                    break;
                }

                // Only the plain-text and HTML branches reach this shared load, and both have set
                // page to the WebView.
                CommonUtils.loadHtml(page, data);
                ClassroomSubjectActivity activity = (ClassroomSubjectActivity) source;
                activity.selectPage(100);
                break;

            }

        }

    }

    public DocumentMaterialViewer(ActivityHolder source, int kind) {
        super(source);
        this.kind = kind;
    }

}
