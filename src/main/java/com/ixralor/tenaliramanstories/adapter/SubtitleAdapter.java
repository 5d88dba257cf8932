/*
 * Lists the subtitle renditions of an HLS master playlist as single-choice radio rows, with an
 * extra "off" row in front, and tells the listener which one the user picked. Each row has its own
 * RadioGroup and no group spans rows, so the adapter keeps the choice itself in checked, as an
 * adapter position. Binding ticks the button only at that position, and onClick moves the choice
 * and redraws the old and new rows.
 */
package com.ixralor.tenaliramanstories.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.ixralor.tenaliramanstories.R;
import com.ixralor.tenaliramanstories.util.Interfaces;

import java.util.List;

public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.holder> {

    private final Context context;
    private List<HlsMasterPlaylist.Rendition> subtitles;
    private final Interfaces.onSubtitleClickListener listener;
    /**
     * Adapter position of the selected row. Starting at 0 means the off row shows as chosen until
     * the first tap.
     */
    private int checked = 0;

    public SubtitleAdapter(Context context, List<HlsMasterPlaylist.Rendition> subtitles, Interfaces.onSubtitleClickListener listener) {
        this.context = context;
        this.subtitles = subtitles;
        this.listener = listener;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_subtitle, parent, false);
        return new holder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull holder viewHolder, final int position) {

        // Position 0 is the "off" entry; the rest map to subtitles shifted by one
        if (position == 0) {
            viewHolder.radioButton.setText(context.getString(R.string.off));
        } else {
            HlsMasterPlaylist.Rendition rendition = subtitles.get(position - 1);
            viewHolder.radioButton.setText(rendition.name);
        }

        viewHolder.radioButton.setChecked(checked == position);

    }

    @Override
    public int getItemCount() {
        // One more than the subtitle count, to make room for the off row. With two renditions
        // there are three rows, and row 2 binds subtitles.get(1).
        return subtitles.size() + 1;
    }

    public void changeData(List<HlsMasterPlaylist.Rendition> subtitles) {
        this.subtitles = subtitles;
        notifyDataSetChanged();
    }

    /**
     * Not static, so onClick can read and write the adapter's checked and subtitles fields and
     * call notifyItemChanged.
     */
    class holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RadioButton radioButton;
        RadioGroup radioGroup;
        Interfaces.onSubtitleClickListener listener;

        holder(View itemView, Interfaces.onSubtitleClickListener listener) {
            super(itemView);
            this.listener = listener;
            radioButton = itemView.findViewById(R.id.radioButton);
            radioGroup = itemView.findViewById(R.id.radioGroup);

            radioButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // A tap on the row that is already chosen does nothing, so the listener is not called
            // again for the same choice.
            if (getAdapterPosition() != checked) {
                // The old row is redrawn so that binding clears its tick, since its RadioGroup
                // cannot uncheck it on its own.
                notifyItemChanged(checked);
                checked = getAdapterPosition();
                radioGroup.clearCheck();
                notifyItemChanged(checked);

                if (getAdapterPosition() == 0) {
                    // The off row has no rendition, so null is passed with position 0.
                    listener.onSubtitleClicked(getAdapterPosition(), null);
                } else {
                    listener.onSubtitleClicked(getAdapterPosition(), subtitles.get(getAdapterPosition() - 1));
                }

            }

        }
    }

}
