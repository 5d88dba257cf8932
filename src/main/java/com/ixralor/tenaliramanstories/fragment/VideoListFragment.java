/*
 * Shows the videos of one category. The category name comes from the fragment arguments and is
 * kept in the activity-scoped HomeActivityViewModel, so a fragment created without arguments still
 * reuses the last name. An asynchronous Realm query feeds a change listener that copies the
 * results into videosList and pushes them to VideosAdapter. When ads are allowed, it requests
 * native ads once, then inserts null ad slots after the loader finishes. Taps play a button sound
 * and either flip a video's favourite flag in a background transaction or open PlayerActivity with
 * the video's id; onDestroyView closes the Realm and destroys each loaded ad.
 */
package com.ixralor.tenaliramanstories.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.ixralor.tenaliramanstories.util.HomeActivityViewModel;
import com.ixralor.tenaliramanstories.util.Interfaces;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment implements Interfaces.onVideoItemClickListener {
    public static final String TAG = VideoListFragment.class.getName();

    private Realm realm;
    private AdLoader adLoader;
    /**
     * True until the first video change, which requests ads; after that, a change only re-inserts
     * ad slots.
     */
    private boolean mustLoadAD;
    private String adPreference;
    private RealmBanner banner;
    private RealmResults<RealmVideo> videos;
    private VideosAdapter videosAdapter;
    private List<UnifiedNativeAd> nativeAds;
    /**
     * The same list instance the adapter holds; it is rebuilt on every change, and its null
     * entries stand for ad rows.
     */
    private final List<RealmVideo> videosList = new ArrayList<>();

    private final RealmChangeListener<RealmResults<RealmVideo>> videoListener = results -> {
        // A notification after the Realm closes finds invalid results and is ignored.
        if (!results.isValid()) {
            return;
        }
        // Clearing also drops the ad slots, so they are inserted again below when ads apply.
        videosList.clear();
        videosList.addAll(videos);
        videosAdapter.changeData(videosList, nativeAds);

        //AD section - if preference is filled then app becomes AD free
        if ((adPreference == null || adPreference.isEmpty()) && banner != null && !banner.getShowAd().equals("false")) {
            Log.i(TAG, "NOT AN AD FREE APP");
            // The first change always reaches the else branch because mustLoadAD starts true;
            // later changes insert slots only once the loader is idle.
            if (!mustLoadAD && adLoader != null && !adLoader.isLoading()) {
                insertAD();
                videosAdapter.changeData(videosList, nativeAds);
            } else {
                mustLoadAD = false;
                //Only query for ADs when the list is long enough to place them between videos
                if (videosList.size() > Constants.NATIVE_AD_COUNT) {
                    loadNativeAds();
                }
            }
        } else {
            Log.i(TAG, "AD FREE APP");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, VideoListFragment.class.getName());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        realm = Realm.getDefaultInstance();
        banner = realm.where(RealmBanner.class).equalTo("bannerName", getContext().getPackageName()).findFirst();
        nativeAds = new ArrayList<>();
        mustLoadAD = true;
        HomeActivity activity = (HomeActivity) getActivity();
        // The activity's banner ad view is hidden while this list is shown.
        activity.adView.setVisibility(View.GONE);
        SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        adPreference = prefs.getString(getString(R.string.ads_pref), "");

        Group group = view.findViewById(R.id.group);
        group.setVisibility(View.GONE);
        // The ViewModel is scoped to the activity, so the category name outlives this fragment
        // instance.
        HomeActivityViewModel viewModel = new ViewModelProvider(getActivity()).get(HomeActivityViewModel.class);
        if (getArguments() != null) {
            String categoryName = getArguments().getString(Constants.INTENT_CATEGORY);
            viewModel.setCategoryName(categoryName);
        }
        RecyclerView categoryRecyclerView = view.findViewById(R.id.categoryRecycler);
        categoryRecyclerView.setVisibility(View.GONE);
        RecyclerView videosRecyclerView = view.findViewById(R.id.recyclerView);

        //query from realm
        videos = realm.where(RealmVideo.class).equalTo(Constants.CATEGORY_NAME, viewModel.getCategoryName(), Case.INSENSITIVE).findAllAsync();
        videos.addChangeListener(videoListener);
        // The adapter receives videosList itself, so the listener's in-place edits are what it
        // displays.
        videosAdapter = new VideosAdapter(getContext(), videosList, this, nativeAds);
        // A view tagged "tab-land" gets a two-row horizontal staggered grid with gap handling
        // turned off.
        if (videosRecyclerView.getTag()!=null && videosRecyclerView.getTag().equals("tab-land")) {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            videosRecyclerView.setLayoutManager(layoutManager);
        }
        videosRecyclerView.setAdapter(videosAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
        // Each loaded ad is destroyed before the list is dropped.
        for (UnifiedNativeAd nativeAd : nativeAds)
            nativeAd.destroy();
        nativeAds = null;
    }

    @Override
    public void onItemClicked(int position, String tag) {
        // -1 equals RecyclerView.NO_POSITION; such clicks are ignored.
        if (position==-1) {
            return;
        }
        startButtonPlayer();
        switch (tag) {
            case Constants.FAV_CLICKED:
                // The position indexes videosList, which can also hold null ad slots.
                RealmVideo currentItem = videosList.get(position);
                favouriteClicked(position, currentItem.getId());
                break;
            case Constants.THUMBNAIL_CLICKED:
                Intent intent = new Intent(getContext(), PlayerActivity.class);
                // Only the video id is passed; PlayerActivity receives it under INTENT_ID.
                intent.putExtra(Constants.INTENT_ID, videosList.get(position).getId());
                startActivity(intent);
                break;
        }
    }

    private void startButtonPlayer() {
        // A fresh player per click frees itself when the sound ends.
        MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.sound_button);
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
    }

    private void favouriteClicked(int position, final String id) {
        // The toggled value is computed on the UI thread before the async write starts.
        final boolean isFavourite = !videosList.get(position).isFavourite();
        // The background Realm re-finds the video by id, ignoring case, and an unmanaged copy with
        // the new flag replaces the stored row through insertOrUpdate.
        realm.executeTransactionAsync(bgRealm -> {
            RealmVideo video = bgRealm.where(RealmVideo.class)
                    .equalTo(Constants.ID, id, Case.INSENSITIVE)
                    .findFirst();
            RealmVideo videoEntry = new RealmVideo();
            videoEntry.setVideoTitle(video.getVideoTitle());
            videoEntry.setVideoCategory(video.getVideoCategory());
            videoEntry.setVideoImage(video.getVideoImage());
            videoEntry.setVideoLink(video.getVideoLink());
            videoEntry.setId(video.getId());
            videoEntry.setFavourite(isFavourite);
            bgRealm.insertOrUpdate(videoEntry);
        });
    }

    private void loadNativeAds() {
        // Without an attached activity no loader is built.
        if (getActivity()==null) {
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.native_ad_id));
        adLoader = builder.forUnifiedNativeAd(
                (UnifiedNativeAd unifiedNativeAd) -> {
                    // A native ad loaded successfully, check if the ad loader has finished loading
                    // and if so, insert the ads into the list.
                    if (nativeAds == null)
                        nativeAds = new ArrayList<>();
                    nativeAds.add(unifiedNativeAd);
                    // Slots are inserted only after the final ad arrives and isLoading turns
                    // false.
                    if (adLoader.isLoading()) {
                        return;
                    }

                    insertAD();
                    videosAdapter.changeData(videosList, nativeAds);
                }).withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                }).build();

        // Load the Native ads.
        adLoader.loadAds(new AdRequest.Builder().build(), 5);
    }

    private void insertAD() {
        if (nativeAds != null && nativeAds.size() >= 1) {
            // Iterating downward keeps earlier insertions from shifting unvisited indexes. For
            // example, with NATIVE_AD_COUNT of 3 and seven videos, nulls go in at 6 and then 3,
            // ending at 3 and 7. Index 0 is skipped, so the list never begins with an ad.
            for (int i = videosList.size() - 1; i > 0; i--) {
                if (i % Constants.NATIVE_AD_COUNT == 0) {
                    videosList.add(i, null);
                }
            }
        }
    }
}
