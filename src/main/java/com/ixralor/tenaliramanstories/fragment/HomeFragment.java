/*
 * Builds the home screen. It inflates the layout, logs a screen-view event to Firebase Analytics,
 * opens the default Realm and starts an asynchronous query for all categories; the query's change
 * listener feeds the categories adapter and toggles the empty-state group. It also reads this
 * package's banner row and the ads preference, which decide whether native ads may be mixed into a
 * video list. A tap plays a short button sound, then either flips a video's favourite flag in a
 * background Realm transaction or asks HomeActivity to show the tapped category's videos. The
 * Realm opened in onCreateView is closed in onDestroyView.
 */
package com.ixralor.tenaliramanstories.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixralor.tenaliramanstories.R;
import com.ixralor.tenaliramanstories.activity.HomeActivity;
import com.ixralor.tenaliramanstories.adapter.CategoriesAdapter;
import com.ixralor.tenaliramanstories.adapter.VideosAdapter;
import com.ixralor.tenaliramanstories.model.RealmBanner;
import com.ixralor.tenaliramanstories.model.RealmCategory;
import com.ixralor.tenaliramanstories.model.RealmVideo;
import com.ixralor.tenaliramanstories.util.Constants;
import com.ixralor.tenaliramanstories.util.Interfaces;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements Interfaces.onVideoItemClickListener {
    public static final String TAG = HomeFragment.class.getName();

    private Realm realm;
    private AdLoader adLoader;
    private boolean mustLoadAD;
    private Group group;
    private String adPreference;
    private RealmBanner banner;
    private RealmResults<RealmVideo> videos;
    private RealmResults<RealmCategory> categories;
    private VideosAdapter videosAdapter;
    private CategoriesAdapter categoriesAdapter;
    private List<UnifiedNativeAd> nativeAds;
    /**
     * Backing list for the video adapter: the Realm videos copied in order, with null entries
     * inserted where a native ad row is drawn.
     */
    private final List<RealmVideo> videosList = new ArrayList<>();

    /**
     * Reacts to a change in the video results: it rebuilds videosList from the live results and
     * pushes it to the adapter, then either slots ads into the list or requests them, unless ads
     * are switched off.
     */
    private final RealmChangeListener<RealmResults<RealmVideo>> videoListener = results -> {
        // Results become invalid once the Realm is closed in onDestroyView, so a late notification
        // stops here.
        if (!results.isValid()) {
            return;
        }
        if (videos.size() > 0) {
            group.setVisibility(View.GONE);
        } else {
            group.setVisibility(View.VISIBLE);
        }
        videosList.clear();
        videosList.addAll(videos);
        videosAdapter.changeData(videosList, nativeAds);

        //AD section - if preference is filled then app becomes AD free
        if ((adPreference == null || adPreference.isEmpty()) && banner != null && !banner.getShowAd().equals("false")) {
            Log.i(TAG, "NOT AN AD FREE APP");
            // mustLoadAD starts true, so the first change takes the else branch and requests ads.
            // Later changes, once the loader has finished, only re-insert ad slots, because the
            // clear above removed the earlier ones.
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
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, HomeFragment.class.getName());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        // This instance must stay open while the async query and the banner object are in use.
        realm = Realm.getDefaultInstance();
        // The banner is the row whose bannerName equals the package name; findFirst gives null
        // when there is none, and the ad check then treats the screen as ad-free.
        banner = realm.where(RealmBanner.class).equalTo("bannerName", getContext().getPackageName()).findFirst();
        nativeAds = new ArrayList<>();
        // True so that the first video change requests ads instead of inserting slots for ads not
        // yet loaded.
        mustLoadAD = true;
        SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        // An empty default means ads are allowed; any stored non-empty value makes the screen
        // ad-free.
        adPreference = prefs.getString(getString(R.string.ads_pref), "");

        SimpleDraweeView loading = view.findViewById(R.id.animation);
        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.animation_logo_jump).build();
        // The loading animation comes from a drawable resource and plays as soon as it is
        // attached.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(request.getSourceUri())
                .setAutoPlayAnimations(true)
                .build();
        loading.setController(controller);

        group = view.findViewById(R.id.group);
        RecyclerView categoryRecyclerView = view.findViewById(R.id.categoryRecycler);
        RecyclerView videosRecyclerView = view.findViewById(R.id.recyclerView);
        videosRecyclerView.setVisibility(View.GONE);

        //query from realm
        categories = realm.where(RealmCategory.class).findAllAsync();
        categories.addChangeListener(categoryListener);
        categoriesAdapter = new CategoriesAdapter(getContext(), categories, this);
        categoryRecyclerView.setAdapter(categoriesAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the Realm invalidates the live results, which is what the listeners' isValid
        // checks guard against.
        realm.close();
        nativeAds = null;
    }

    @Override
    public void onItemClicked(int position, String tag) {
        // -1 matches RecyclerView.NO_POSITION, so such a click is ignored.
        if (position==-1) {
            return;
        }
        // The sound plays for every click with a valid position, before the tag is examined, even
        // if the tag matches neither case.
        startButtonPlayer();
        switch (tag) {
            case Constants.FAV_CLICKED:
                RealmVideo currentItem = videosList.get(position);
                favouriteClicked(position, currentItem.getId());
                break;
            case Constants.THUMBNAIL_CLICKED:
                //show video list
                HomeActivity activity = (HomeActivity) getActivity();
                // The position indexes the live category results, so it must come from the
                // categories adapter.
                activity.videoListFragment(categories.get(position).getCategoryName());
                break;
        }
    }

    private void startButtonPlayer() {
        // A new player is created per click and releases itself when playback ends.
        MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.sound_button);
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
    }

    private void favouriteClicked(int position, final String id) {
        // The new value is read on the UI thread from the listed video, so the background block
        // only writes it.
        final boolean isFavourite = !videosList.get(position).isFavourite();
        // The block runs on a background Realm and looks the video up again by id, ignoring case,
        // instead of touching this fragment's managed objects.
        realm.executeTransactionAsync(bgRealm -> {
            RealmVideo video = bgRealm.where(RealmVideo.class)
                    .equalTo(Constants.ID, id, Case.INSENSITIVE)
                    .findFirst();
            // An unmanaged copy carrying the flipped flag is written with insertOrUpdate, which
            // overwrites the stored row with the same primary key.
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
        // The loader needs the activity as its context; a detached fragment skips the request.
        if (getActivity()==null) {
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.native_ad_id));
        adLoader = builder.forUnifiedNativeAd(
                (UnifiedNativeAd unifiedNativeAd) -> {
                    // A native ad loaded successfully, check if the ad loader has finished loading
                    // and if so, insert the ads into the list.
                    nativeAds = new ArrayList<>();
                    nativeAds.add(unifiedNativeAd);
                    // AdLoader calls back once per ad, so slots are inserted only after the last
                    // one, when isLoading is false.
                    if (adLoader.isLoading()) {
                        return;
                    }

                    insertAD();
                    videosAdapter.changeData(videosList, nativeAds);
                }).withAdListener(
                new AdListener() {
                    // A failed load leaves nativeAds and videosList as they were.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                }).build();

        // Load the Native ads.
        adLoader.loadAds(new AdRequest.Builder().build(), 5);
    }

    private void insertAD() {
        if (nativeAds != null && nativeAds.size() >= 1) {
            // Walks from the end so that each inserted null shifts only entries already visited.
            // With NATIVE_AD_COUNT at 4 and ten videos, nulls go in at 8 and then at 4, ending at
            // indexes 4 and 9 with four videos between them. Index 0 is never used, so the list
            // never starts with an ad, and the slot count depends only on list length, not on how
            // many ads loaded.
            for (int i = videosList.size() - 1; i > 0; i--) {
                if (i % Constants.NATIVE_AD_COUNT == 0) {
                    videosList.add(i, null);
                }
            }
        }
    }

    /**
     * Swaps in the delivered results, refreshes the adapter and shows the empty-state group only
     * while no category exists; notifications arriving after the Realm closes are dropped by the
     * isValid check.
     */
    private final RealmChangeListener<RealmResults<RealmCategory>> categoryListener = results -> {
        if (!results.isValid()) {
            return;
        }
        categories = results;
        categoriesAdapter.changeData(results);
        if (results.size() > 0) {
            group.setVisibility(View.GONE);
        } else {
            group.setVisibility(View.VISIBLE);
        }
    };
}
