/*
 * Holds the views of one lecture row and attaches the row's two click handlers when built. Both
 * handlers use its adapter to look up the item at the row's current position.
 */
package app.classroom;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.RoundIndicator;
import com.gallatec.testcentreclient.R;

public final class LectureViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameText;
    public final TextView numberText;
    public final RoundIndicator progressBar;
    public final RoundButton downloadButton;
    public final SubjectAdapter adapter;
    public View rootView = null;
    public final ImageView iconBox;

    public LectureViewHolder(SubjectAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.rootView = view;
        this.iconBox = view.findViewById(R.id.icon_box);
        this.numberText = view.findViewById(R.id.number_txt);
        this.progressBar = view.findViewById(R.id.completion_bar);
        this.nameText = view.findViewById(R.id.name_box);
        this.downloadButton = view.findViewById(R.id.downloadButton);
        // The download button and the row both get this holder as owner and target; the row click
        // uses mode 0, which opens the lecture, and passes the adapter as data.
        this.downloadButton.setOnClickListener(new DownloadClickListener(this, this, view));
        view.setOnClickListener(new ItemClickListener(this, this.adapter, this, 0));
    }
}
