/*
 * Shows a video list in which null entries stand for native ad slots, so one RecyclerView mixes
 * video rows and ad rows. getItemViewType picks the ad type for a null entry, and
 * onCreateViewHolder inflates the matching layout. A single holder class looks up the views of
 * both layouts and keeps whichever are present. Binding fills ad rows from the ad list and fills
 * video rows with a Fresco thumbnail and a heart for the favourite state. Taps reach the listener
 * as a position plus a tag, and changeData replaces both lists together.
 */
package com.ixralor.tenaliramanstories.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixralor.tenaliramanstories.R;
import com.ixralor.tenaliramanstories.model.RealmVideo;
import com.ixralor.tenaliramanstories.util.Constants;
import com.ixralor.tenaliramanstories.util.Interfaces;

import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.holder> {
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    private final Context context;
    private List<RealmVideo> videos;
    private final Interfaces.onVideoItemClickListener listener;
    /**
     * Ads for the ad rows. It may be null or empty, and then ad rows stay unfilled.
     */
    private List<UnifiedNativeAd> nativeAds;

    public VideosAdapter(Context context, List<RealmVideo> videos, Interfaces.onVideoItemClickListener listener, List<UnifiedNativeAd> nativeAds) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
        this.nativeAds = nativeAds;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == UNIFIED_NATIVE_AD_VIEW_TYPE) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_ad, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_playlist, parent, false);
        }
        // Both view types share this holder class, so the same constructor runs for the ad and the
        // video layouts.
        return new holder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull holder viewHolder, final int position) {
        if (viewHolder.getItemViewType() == UNIFIED_NATIVE_AD_VIEW_TYPE) {

            // With no ad loaded, the ad row is left just as it was inflated, with no headline or
            // media.
            if (nativeAds == null || nativeAds.size() < 1) return;

            UnifiedNativeAd nativeAd = nativeAds.get(0);

            TextView headline = viewHolder.adView.findViewById(R.id.ad_headline);
            headline.setText(nativeAd.getHeadline());

            MediaView mediaView = viewHolder.adView.findViewById(R.id.ad_media);
            // The media view is registered before setNativeAd below, so the ad's image or video
            // goes into it when the ad is attached. Headline and advertiser are plain text set
            // directly.
            viewHolder.adView.setMediaView(mediaView);

            // A native ad's advertiser is optional, so that text is set only when the ad supplies
            // one.
            if (nativeAd.getAdvertiser() != null) {
                TextView advertiser = viewHolder.adView.findViewById(R.id.ad_advertiser);
                advertiser.setText(nativeAd.getAdvertiser());
            }

            viewHolder.adView.setNativeAd(nativeAd);

        } else {
            // For video rows the position indexes videos directly, because the ad slots are
            // entries of the same list.
            final RealmVideo video = videos.get(position);

            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(video.getVideoImage()))
                    .setResizeOptions(new ResizeOptions(500, 500))
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .build();
            viewHolder.thumbnail.setController(controller);

            // Both branches set the icon because holders are recycled; without that, a row reused
            // from a favourite would keep the filled heart.
            if (video.isFavourite()) {
                viewHolder.favourite.setBackgroundResource(R.drawable.ic_button_heart_hover);
            } else {
                viewHolder.favourite.setBackgroundResource(R.drawable.ic_button_heart);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Ad slots are counted too, because they are null entries in videos.
        return videos.size();
    }

    // A null entry in the list marks a slot for a native ad
    @Override
    public int getItemViewType(int position) {
        if (videos.get(position) == null) return UNIFIED_NATIVE_AD_VIEW_TYPE;
        return 0;
    }

    /**
     * The caller may pass back the same list objects after changing them; notifyDataSetChanged
     * redraws every row either way.
     */
    public void changeData(List<RealmVideo> videos, List<UnifiedNativeAd> nativeAds) {
        this.videos = videos;
        this.nativeAds = nativeAds;
        notifyDataSetChanged();
    }

    static class holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView thumbnail;
        ImageButton favourite;
        ImageView play;
        Interfaces.onVideoItemClickListener listener;
        UnifiedNativeAdView adView;

        /**
         * The holder is built for both layouts, so favourite and thumbnail get click listeners
         * only when the row's layout has them; list_item_ad has neither.
         */
        holder(View itemView, Interfaces.onVideoItemClickListener listener) {
            super(itemView);
            this.listener = listener;

            // findViewById returns null for ids the inflated layout lacks. So on an ad row
            // thumbnail, favourite and play are null, and adView is found only where the layout
            // contains ad_view.
            thumbnail = itemView.findViewById(R.id.videoThumbnail);
            favourite = itemView.findViewById(R.id.favButton);
            play = itemView.findViewById(R.id.play);

            if (favourite != null)
                favourite.setOnClickListener(this);
            if (thumbnail != null)
                thumbnail.setOnClickListener(this);

            adView = itemView.findViewById(R.id.ad_view);
        }

        @Override
        public void onClick(View v) {
            // Thumbnail and play map to the same THUMBNAIL_CLICKED tag and the favourite button
            // maps to FAV_CLICKED. The position can be -1 while the row has no current adapter
            // position.
            switch (v.getId()) {
                case R.id.favButton:
                    listener.onItemClicked(getAdapterPosition(), Constants.FAV_CLICKED);
                    break;
                case R.id.videoThumbnail:
                case R.id.play:
                    listener.onItemClicked(getAdapterPosition(), Constants.THUMBNAIL_CLICKED);
                    break;
            }
        }
    }

}
