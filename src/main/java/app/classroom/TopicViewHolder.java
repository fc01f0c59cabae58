/*
 * Holds one topic row's views: the unit and topic labels, the container TopicAdapter fills with
 * material rows, and a reference back to that adapter; the whole row gets an ItemClickListener
 * built from this holder and the adapter.
 */
package app.classroom;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.testcentreclient.R;

public final class TopicViewHolder extends RecyclerView.ViewHolder {

    public final TextView unitView;
    public final TextView topicView;

    public final TopicAdapter adapter;
    public final LinearLayout container;

    public TopicViewHolder(TopicAdapter adapter, View itemView) {
        super(itemView);

        this.adapter = adapter;
        unitView = itemView.findViewById(R.id.unit_text_view);
        topicView = itemView.findViewById(R.id.topic_text_view);

        container = itemView.findViewById(R.id.material_container);

        itemView.setOnClickListener(new ItemClickListener(this, adapter, TopicViewHolder.this, 1));

    }

}
