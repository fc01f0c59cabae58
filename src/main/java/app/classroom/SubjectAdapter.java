/*
 * Lists a ContentConfig's subjects with completion percentage, icon and a download button. It
 * starts with every learnContent item; filterSubjects narrows the list to named subjects and asks
 * for a per-subject report, whose callback fills progressBySubject. Binding draws nothing while
 * that map is empty, and once filled it needs an entry for every listed subject name.
 */
package app.classroom;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.TargetResultCallback;
import app.db.ops.DialogHelper;
import com.zenvotro.nicev.RoundIndicator;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.AppController;
import com.gallatec.testcentreclient.db.LectureActivityTable;
import exam.ContentConfig;
import exam.LectureItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SubjectAdapter extends RecyclerView.Adapter {

    public ArrayList<LectureItem> items = new ArrayList<>();
    /**
     * Keyed by LectureItem.name and cleared at the start of every filter.
     */
    public Map<String, CompletionStats> progressBySubject = new HashMap<>();

    public final ContentConfig data;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int pos) {

        LectureViewHolder v = (LectureViewHolder) vh;

        // Nothing to show until the progress report has been loaded
        if (progressBySubject.size() == 0) return;

        LectureItem lec = items.get(pos);

        v.nameText.setText(lec.name);
        // Shown one-based: position 0 reads "#1".
        v.numberText.setText("#" + (pos + 1));

        // populate progress indicators
        CompletionStats rep = progressBySubject.get(lec.name);
        // completionLevel is a percentage: 75 gives an indicator level of 0.75 and the text "75%".
        v.progressBar.setCompletionLevel((float) rep.completionLevel / 100);
        v.progressBar.setText(rep.completionLevel + "%");

        // populate lecture icon: local file first, then assets, then the default subject icon
        String path = new File(lec.notes.rootDir, "lecture").getPath();
        // For a subject named "Basic Science" this ends in icon/basic_science.png under the
        // lecture folder of the notes root.
        String iconPath = path + "/icon/" + lec.name.trim().toLowerCase().replace(" ", "_") + ".png";
        AppController.getInstance();
        Bitmap icon;
        if (new File(iconPath).exists()) {
            icon = BitmapFactory.decodeFile(iconPath);
        } else {
            // The same path is tried as an asset path when no local file exists; an IOException
            // leaves icon null.
            AssetManager assets = AppController.getInstance().getApplicationContext().getAssets();
            try {
                InputStream stream = assets.open(iconPath);
                icon = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException e) {
                icon = null;
            }
        }
        if (icon == null) {
            // The fallback icon is tinted with colorPrimary once and cached in
            // DialogHelper.subjectIcon for later binds.
            if (DialogHelper.subjectIcon == null) {
                Context context = AppController.getInstance().getApplicationContext();
                DialogHelper.subjectIcon = DialogHelper.tintedIcon(context, R.drawable.subject,
                        ContextCompat.getColor(context, R.color.colorPrimary));
            }
            icon = DialogHelper.subjectIcon;
        }
        v.iconBox.setImageBitmap(icon);

        // The download button appears only when the subject has at least one missing file.
        int downloadCount = lec.getMissingFiles().size();
        v.downloadButton.setVisibility(downloadCount == 0 ? View.GONE : View.VISIBLE);

    }

    public SubjectAdapter(ContentConfig data) {
        this.data = data;
        items = new ArrayList<>();
        items.addAll(data.learnContent.items);
    }

    public final void filterSubjects(String classCode, List<String> subjectNames) {

        items.clear();
        // Maps each kept subject name to its items for the report query.
        HashMap catMap = new HashMap<>();
        for (LectureItem lec : data.learnContent.items) {
            if (subjectNames.contains(lec.name)) {
                items.add(lec);
                catMap.put(lec.name, lec.items);
            }
        }

        progressBySubject.clear();
        // Runs asynchronously; the report arrives through TargetResultCallback kind 7 bound to
        // this adapter.
        LectureActivityTable.GetSubjectReportAsync(classCode, catMap, new TargetResultCallback(7, this));

    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
    /**
     *
     * create views from xml layout
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_subject_adapter, parent, false);
        return new LectureViewHolder(this, view);
    }

}
