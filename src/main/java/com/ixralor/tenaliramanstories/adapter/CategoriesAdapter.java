/*
 * Shows each category from a Realm result set as one image row and reports thumbnail taps back to
 * the caller's listener. onBindViewHolder reads the image address of the category at that position
 * and hands Fresco a request for it. The holder turns taps into onItemClicked calls carrying the
 * adapter position and the THUMBNAIL_CLICKED tag. changeData swaps the result set and redraws
 * every row.
 */
package com.ixralor.tenaliramanstories.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixralor.tenaliramanstories.R;
import com.ixralor.tenaliramanstories.model.RealmCategory;
import com.ixralor.tenaliramanstories.util.Constants;
import com.ixralor.tenaliramanstories.util.Interfaces;

import io.realm.RealmResults;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.holder> {

    private final Context context;
    /**
     * Not final so changeData can replace it; getItemCount and binding both read whichever set is
     * current.
     */
    private RealmResults<RealmCategory> categories;
    private final Interfaces.onVideoItemClickListener listener;

    public CategoriesAdapter(Context context, RealmResults<RealmCategory> categories, Interfaces.onVideoItemClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_categorylist, parent, false);
        return new holder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull holder viewHolder, final int position) {
        // The resize options ask Fresco to decode each image down to about 500 by 500 pixels
        // rather than at full size, which bounds the memory each row uses. A fresh controller is
        // set on every bind, so a recycled view switches to the new category's image.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(categories.get(position).getCategoryImage()))
                .setResizeOptions(new ResizeOptions(500, 500))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .build();
        viewHolder.thumbnail.setController(controller);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void changeData(RealmResults<RealmCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    static class holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SimpleDraweeView thumbnail;
        Interfaces.onVideoItemClickListener listener;

        holder(View itemView, Interfaces.onVideoItemClickListener listener) {
            super(itemView);
            this.listener = listener;

            thumbnail = itemView.findViewById(R.id.videoThumbnail);

            // Only the thumbnail gets this listener, so onClick only ever sees that view's id.
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.videoThumbnail:
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row has
                    // no current position, so the listener must check it before indexing.
                    listener.onItemClicked(getAdapterPosition(), Constants.THUMBNAIL_CLICKED);
                    break;
            }
        }
    }

}
