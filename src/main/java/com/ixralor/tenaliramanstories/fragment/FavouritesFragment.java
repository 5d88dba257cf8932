/*
 * Shows the videos marked as favourites, reusing the home layout with its category strip hidden,
 * and mixes in native ads when they apply. An asynchronous Realm query for favourite videos drives
 * the list. Each change copies the results into videosList, which the adapter shares, and then
 * either starts an ad load or inserts null ad slots. Taps come back through onItemClicked, which
 * either opens the player or flips the favourite flag in a background transaction. That write
 * fires the query listener again.
 */
package com.ixralor.tenaliramanstories.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixralor.tenaliramanstories.R;
import com.ixralor.tenaliramanstories.activity.HomeActivity;
import com.ixralor.tenaliramanstories.activity.PlayerActivity;
import com.ixralor.tenaliramanstories.adapter.VideosAdapter;
import com.ixralor.tenaliramanstories.model.RealmBanner;
import com.ixralor.tenaliramanstories.model.RealmVideo;
import com.ixralor.tenaliramanstories.util.Constants;
import com.ixralor.tenaliramanstories.util.Interfaces;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class FavouritesFragment extends Fragment implements Interfaces.onVideoItemClickListener {

    public static final String TAG = "com.ixralor.tenaliramanstories.fragment.FavouritesFragment";
    /**
     * This same list object is handed to the adapter, so clearing, refilling and inserting ad
     * slots here change what the adapter shows once changeData is called.
     */
    private final List<RealmVideo> videosList = new ArrayList<>();
    private Realm realm;
    private VideosAdapter videosAdapter;
    private RealmResults<RealmVideo> videos;
    private AdLoader adLoader;
    private List<UnifiedNativeAd> nativeAds;
    private RealmBanner banner;
    private boolean mustLoadAD;

    private ImageView noFavourites;
    private String adPreference;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_home, container, false);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, FavouritesFragment.class.getName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        realm = Realm.getDefaultInstance();
        banner = realm.where(RealmBanner.class).equalTo("bannerName", getContext().getPackageName()).findFirst();

        nativeAds = new ArrayList<>();
        mustLoadAD = true;

        ((HomeActivity) getActivity()).adView.setVisibility(View.GONE);
        adPreference = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString(getString(R.string.ads_pref), "");

        noFavourites = layout.findViewById(R.id.imageView);
        Group group = layout.findViewById(R.id.group);
        RecyclerView subCatRecyclerView = layout.findViewById(R.id.categoryRecycler);
        group.setVisibility(View.GONE);
        subCatRecyclerView.setVisibility(View.GONE);

        RecyclerView recyclerView = layout.findViewById(R.id.recyclerView);

        videos = realm.where(RealmVideo.class).equalTo(Constants.IS_FAV, true).findAllAsync();
        videos.addChangeListener(videoListener);

        videosAdapter = new VideosAdapter(getContext(), videosList, this, nativeAds);

        recyclerView.setAdapter(videosAdapter);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
        for (UnifiedNativeAd nativeAd : nativeAds)
            nativeAd.destroy();
        nativeAds = null;
    }

    @Override
    public void onItemClicked(int position, String tag) {

        // -1 is RecyclerView.NO_POSITION. Indexing videosList with it would throw.
        if (position == -1) {
            return;
        }

        startButtonPlayer();

        switch (tag) {
            case Constants.THUMBNAIL_CLICKED:
                Intent intent = new Intent(getContext(), PlayerActivity.class);
                // The position indexes videosList, including any null ad slots; only video rows
                // have click listeners, so it lands on a video.
                intent.putExtra(Constants.INTENT_ID, videosList.get(position).getId());
                startActivity(intent);
                break;
            case Constants.FAV_CLICKED:
                final String id = videosList.get(position).getId();
                favouriteClicked(position, id);
                break;
        }

    }

    private void startButtonPlayer() {
        MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.sound_button);
        // The player releases itself when the sound finishes, so no reference to it needs to be
        // kept.
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    private void favouriteClicked(int clickPos, String id) {
        // The new flag and the id are read here on the UI thread, because videosList holds objects
        // of the UI thread's Realm and those cannot be read inside the background transaction.
        boolean fav = !videosList.get(clickPos).isFavourite();

        // The lambda's realm is the transaction's own background instance and shadows the
        // fragment's field.
        realm.executeTransactionAsync((Realm realm) -> {
            RealmVideo realmVideo = realm.where(RealmVideo.class).equalTo(Constants.ID, id, Case.INSENSITIVE).findFirst();

            RealmVideo video = new RealmVideo();
            video.setVideoTitle(realmVideo.getVideoTitle());
            video.setVideoCategory(realmVideo.getVideoCategory());
            video.setVideoImage(realmVideo.getVideoImage());
            video.setVideoLink(realmVideo.getVideoLink());
            video.setId(realmVideo.getId());
            video.setFavourite(fav);

            // The copy is written back with the new flag. When the flag becomes false, the video
            // stops matching the favourite query, and the listener drops it from the list.
            realm.insertOrUpdate(video);
        });

    }

    private final RealmChangeListener<RealmResults<RealmVideo>> videoListener = (realmResults) -> {

        if (!realmResults.isValid()) return;

        if (videos.size() > 0) {
            noFavourites.setVisibility(View.GONE);
        } else {
            noFavourites.setVisibility(View.VISIBLE);
        }

        // Refilling from the live results also removes the null slots of the previous pass, so
        // slots are inserted afresh each time.
        videosList.clear();
        videosList.addAll(videos);
        videosAdapter.changeData(videosList, nativeAds);

        if ((adPreference == null || adPreference.isEmpty())) {

            // Ads also need a banner row for this package whose showAd text is not "false".
            if (banner == null || banner.getShowAd().equals("false")) return;

            // The first result, marked by mustLoadAD, starts the load. While adLoader stays null
            // because the list was too short, later results try again, so ads start once the
            // favourites exceed NATIVE_AD_COUNT. While a load is running, nothing is inserted
            // here, because the load callback does it.
            if (mustLoadAD || adLoader == null || adLoader.isLoading()) {

                mustLoadAD = false;
                if (videosList.size() > Constants.NATIVE_AD_COUNT) {
                    loadNativeAds();
                }
            } else {
                // Once a load has finished, each later change reuses the ads already held and only
                // inserts the slots again.
                insertAD();
                videosAdapter.changeData(videosList, nativeAds);
            }

        }

    };

    private void loadNativeAds() {
        if (getActivity() == null) {
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.native_ad_id));
        adLoader = builder.forUnifiedNativeAd(unifiedNativeAd -> {

            // Each callback adds its ad to the list; the adapter shows only index 0.
            if (nativeAds == null)
                nativeAds = new ArrayList<>();
            nativeAds.add(unifiedNativeAd);
            // Slots are inserted only after the last ad of the batch arrives, so insertAD runs
            // once per load.
            if (!adLoader.isLoading()) {

                insertAD();
                videosAdapter.changeData(videosList, nativeAds);

            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        }).build();

        // Asks for up to five ads in one batch, and the callback above runs once for each.
        adLoader.loadAds(new AdRequest.Builder().build(), 5);
    }

    // Inserts null placeholders for ad slots at every NATIVE_AD_COUNT-th position
    private void insertAD() {

        if (nativeAds == null || nativeAds.size() < 1) return;

        // Walking from the end means an insert never shifts the indexes still to be checked, and
        // index 0 is never a slot. With a count of 3 and seven videos, nulls go in at 6 and then
        // at 3, giving v0 v1 v2 ad v3 v4 v5 ad v6.
        for (int i = videosList.size() - 1; i > 0; i--) {

            if (i % Constants.NATIVE_AD_COUNT == 0) {
                videosList.add(i, null);
            }

        }
    }

}
