/*
 * Plays the chosen video and then the other videos of its category as one looping ExoPlayer
 * playlist, with a list of those videos under the player. onCreate finds the opened video in
 * Realm, queues it, and starts an async query whose change listener fills both the adapter list
 * and the rest of the playlist. onPause saves the player position and onResume restores it, and
 * onDestroy releases the player and Realm. Player callbacks drive the loading spinner and the
 * subtitle button and list. A shared click counter decides when an interstitial ad is loaded and
 * shown, and native ads go into the video list as null placeholders.
 */
package com.ixralor.tenaliramanstories.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.ixralor.tenaliramanstories.R;
import com.ixralor.tenaliramanstories.adapter.SubtitleAdapter;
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

/**
 * The activity is its own click, item-click, player-event and subtitle listener, so it is passed
 * as `this` to the views, both adapters and the player.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, Interfaces.onVideoItemClickListener, Player.EventListener, Interfaces.onSubtitleClickListener {

    private final String TAG = PlayerActivity.class.getName();

    private ImageButton next, prev, pause, play, subtitle;
    private Group pausePlayGroup;
    private SimpleDraweeView progress;
    /**
     * The visibility of v1 also serves as the fullscreen flag: GONE means fullscreen, for both
     * onBackPressed and the fullscreen button.
     */
    private View v1, v2;

    /**
     * Saved by releasePlayer and applied by initializePlayer; the start values play the first item
     * from its beginning.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;
    private PlayerView playerView;
    /**
     * Link of the item that is playing, set from the opened video, from thumbnail clicks and from
     * each item transition.
     */
    private String url;

    /**
     * Related videos only; the player's window index for an entry is its index here plus one,
     * because window 0 is the opened video.
     */
    private final List<MediaItem> playListItem = new ArrayList<>();

    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private Realm realm;

    private RecyclerView recyclerView, subtitleRecycler;
    private VideosAdapter adapter;
    private SubtitleAdapter subtitleAdapter;
    /**
     * What the adapter shows: the related videos, plus null entries wherever a native ad goes.
     */
    private final List<RealmVideo> videosList = new ArrayList<>();

    private RealmResults<RealmVideo> videos;

    private InterstitialAd interstitialAd;

    private ImageButton fullscreen;
    /**
     * Any non-empty stored value turns off every ad check in this activity.
     */
    private String adPreference;
    /**
     * True until the first related-videos result has been handled, so native ads are requested at
     * most once from the listener.
     */
    private boolean mustLoadAD;
    /**
     * Remote ad switch; ads run only if it exists and its showAd is not "false".
     */
    private RealmBanner banner;
    private AdLoader adLoader;
    private List<UnifiedNativeAd> nativeAds;

    /**
     * Runs on every async result from the related-videos query. It rebuilds the adapter list and
     * the playlist from scratch; the playlist reaches the player once, after the opened video.
     */
    private final RealmChangeListener<RealmResults<RealmVideo>> videoChangeListener = realmVideos -> {
        if (!realmVideos.isValid() && realmVideos.size() < 1)
            return;

        videosList.clear();
        videosList.addAll(videos);

        // The adapter is refreshed here with the list before placeholders; the ad branch below may
        // then add them and refresh it again.
        adapter.changeData(videosList, nativeAds);

        playListItem.clear();

        for (RealmVideo video : realmVideos) {
            // The link is both URI and tag; onMediaItemTransition reads the tag back into url.
            MediaItem item = new MediaItem.Builder()
                    .setUri(video.getVideoLink())
                    .setTag(video.getVideoLink())
                    .build();

            playListItem.add(item);
        }

        // The query is asynchronous, so this is where the related videos actually reach the
        // player. In onCreate, playListItem is usually still empty when it is added; later
        // changes (a heart, a refresh) would add them again, so only the first result is added.
        if (player != null && player.getMediaItemCount() == 1)
            player.addMediaItems(playListItem);

        if ((adPreference == null || adPreference.isEmpty()) && banner != null && !banner.getShowAd().equals("false")) {
            // On the first result, native ads are requested; on later results, once a loader has
            // finished, the placeholders are put back into the rebuilt list.
            if (mustLoadAD || adLoader == null || adLoader.isLoading()) {
                mustLoadAD = false;

                // Too few videos means no ad request, and so no placeholders on later results
                // either, because nativeAds stays empty.
                if (videosList.size() > Constants.NATIVE_AD_COUNT)
                    loadNativeAds();
            } else {
                insertAD();
                adapter.changeData(videosList, nativeAds);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Held for the whole activity so that the async results stay live; it is closed in
        // onDestroy.
        realm = Realm.getDefaultInstance();

        // The banner record is keyed by the app's package name.
        banner = realm.where(RealmBanner.class).equalTo("bannerName", getPackageName()).findFirst();

        ImageButton backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(this);

        playerView = findViewById(R.id.videoView);
        ConstraintLayout cLayout = findViewById(R.id.controllerRoot);
        cLayout.setOnClickListener(this);

        fullscreen = findViewById(R.id.exo_fullscreen);
        fullscreen.setOnClickListener(this);

        subtitle = findViewById(R.id.exo_subtitle);
        subtitle.setOnClickListener(this);

        subtitleRecycler = findViewById(R.id.subtitleRecycler);
        subtitleAdapter = new SubtitleAdapter(this, new ArrayList<>(), this);
        subtitleRecycler.setAdapter(subtitleAdapter);

        pause = findViewById(R.id.exo_pause);
        pause.setOnClickListener(this);

        play = findViewById(R.id.exo_play);
        play.setOnClickListener(this);
        pausePlayGroup = findViewById(R.id.pausePlayGroup);

        next = findViewById(R.id.exo_next);
        next.setOnClickListener(this);

        prev = findViewById(R.id.exo_prev);
        prev.setOnClickListener(this);

        v1 = findViewById(R.id.v1);
        v2 = findViewById(R.id.v2);

        progress = findViewById(R.id.progress);

        // The animated loading drawable autoplays through Fresco; onPlaybackStateChanged shows it
        // while buffering.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.animation_loading).build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(imageRequest.getSourceUri())
                .setAutoPlayAnimations(true)
                .build();

        progress.setController(controller);

        // The id must match a stored video, because its link and category are read without a
        // check.
        String videoId = getIntent().getStringExtra(Constants.INTENT_ID);
        RealmVideo video = realm.where(RealmVideo.class).equalTo(Constants.ID, videoId, Case.INSENSITIVE).findFirst();
        url = video.getVideoLink();

        // Same category as the opened video, excluding it by id, both matched case-insensitively;
        // findAllAsync returns at once and the listener gets the data later.
        videos = realm.where(RealmVideo.class)
                .notEqualTo(Constants.ID, videoId, Case.INSENSITIVE)
                .equalTo(Constants.CATEGORY_NAME, video.getVideoCategory(), Case.INSENSITIVE)
                .findAllAsync();
        videos.addChangeListener(videoChangeListener);

        // Created before the adapter so that the adapter starts with this same list.
        nativeAds = new ArrayList<>();

        mustLoadAD = true;

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new VideosAdapter(this, videosList, this, nativeAds);
        recyclerView.setAdapter(adapter);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full_ad_id));

        // An empty default keeps ads enabled.
        adPreference = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(getString(R.string.ads_pref), "");

        playerView.setControllerShowTimeoutMs(300000);

        // Kept in a field so that onSubtitleClicked can change its parameters later.
        trackSelector = new DefaultTrackSelector(this);
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector);
        player = builder.build();

        playerView.setPlayer(player);
        playerView.setControllerShowTimeoutMs(3000);

        player.addListener(this);

        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(url)
                .setTag(url)
                .build();
        // The opened video is window 0, and related videos follow from window 1.
        player.addMediaItem(mediaItem);
        player.addMediaItems(playListItem);

        // With REPEAT_MODE_ALL, hasNext and hasPrevious stay true at the ends, so next and
        // previous wrap around the playlist.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);

        // Opening the player counts as one click toward the interstitial.
        if (mustDisplayAd()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(adListener);
        }

        setWallpaper();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too, so the first start also goes through the saved-state path with
        // its default values.
        initializePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onBackPressed() {
        // The exit sound plays whether or not the activity then finishes.
        startButtonPlayer(true);

        // In fullscreen, back restores the list and controls instead of leaving.
        if (v1.getVisibility() == View.GONE)
            showViews();
        else
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
        player.release();
        nativeAds = null;
    }

    private void initializePlayer() {
        if (player == null)
            return;

        player.setPlayWhenReady(playWhenReady);
        // The seek comes before prepare, so loading starts at the saved window and position.
        player.seekTo(currentWindow, playbackPosition);
        player.prepare();
        if (playWhenReady)
            player.play();
        // The play/pause group stays hidden until STATE_READY shows it.
        pausePlayGroup.setVisibility(View.GONE);
    }

    private void releasePlayer() {
        if (player == null)
            return;

        // The state saved here is what initializePlayer restores on the next onResume. The player
        // is only paused here; it is released in onDestroy.
        playWhenReady = player.getPlayWhenReady();
        playbackPosition = player.getCurrentPosition();
        currentWindow = player.getCurrentWindowIndex();
        player.pause();
    }

    private void setWallpaper() {
        getWindow().setBackgroundDrawableResource(R.drawable.ic_bg);
    }

    private void loadNativeAds() {
        Log.i(TAG, "LOADING ADS");

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad_id));

        // Each ad the loader delivers replaces nativeAds with a new list that holds just that ad.
        adLoader = builder.forUnifiedNativeAd(unifiedNativeAd -> {
            nativeAds = new ArrayList<>();
            nativeAds.add(unifiedNativeAd);

            // isLoading turns false once the request's last ad has arrived, and only then are the
            // placeholders inserted.
            if (!adLoader.isLoading()) {
                insertAD();
                adapter.changeData(videosList, nativeAds);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(TAG, "NATIVE ADS FAILED WITH ERROR CODE : " + errorCode);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    // Inserts null placeholders into the list where native ads are shown
    private void insertAD() {
        if (nativeAds == null || nativeAds.size() < 1)
            return;
        
        // The loop walks down so that an insert only shifts items already passed; with
        // NATIVE_AD_COUNT 3 and 7 videos, i runs 6 to 1 and nulls go in at 6 and 3, and index 0
        // never gets one.
        for (int i = videosList.size() - 1; i > 0; i--) {
            if (i % Constants.NATIVE_AD_COUNT == 0)
                videosList.add(i, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Every button but back and the controller root plays the button sound first; back plays
        // the exit sound inside onBackPressed.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.exo_next:
                startButtonPlayer(false);
                nextClicked();
                break;

            case R.id.exo_prev:
                startButtonPlayer(false);
                previousClicked();
                break;

            case R.id.exo_pause:
                startButtonPlayer(false);
                player.pause();
                playButtonVisible();
                break;

            case R.id.exo_play:
                startButtonPlayer(false);
                player.play();
                pauseButtonVisible();
                break;

            case R.id.controllerRoot:
                controllerClicked();
                break;

            case R.id.exo_fullscreen:
                startButtonPlayer(false);

                if (v1.getVisibility() == View.VISIBLE)
                    hideViews();
                else
                    showViews();
                break;

            case R.id.exo_subtitle:
                startButtonPlayer(false);
                subtitleClicked();
                break;
        }
    }

    @Override
    public void onItemClicked(int position, String tag) {
        // -1 is the adapter position of an item that is no longer bound, so the click is dropped.
        if (position == -1)
            return;

        startButtonPlayer(false);

        switch (tag) {
            case Constants.FAV_CLICKED:
                // Positions index videosList, the list the adapter shows.
                favouriteClicked(position, videosList.get(position).getId());
                break;

            case Constants.THUMBNAIL_CLICKED:
                thumbnailClicked(videosList.get(position).getVideoLink());
                break;
        }
    }

    private void startButtonPlayer(boolean exit) {
        MediaPlayer mp;

        // A new MediaPlayer is created on each click, and the completion listener frees it after
        // the sound ends.
        if (exit)
            mp = MediaPlayer.create(this, R.raw.sound_exit);
        else
            mp = MediaPlayer.create(this, R.raw.sound_button);

        mp.setOnCompletionListener(MediaPlayer::release);

        mp.start();
    }

    private void hideViews() {
        v1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
        // The visibility is set to GONE right after the animation starts, so the slide-out still
        // plays on the view.
        v1.setVisibility(View.GONE);

        v2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
        v2.setVisibility(View.GONE);

        prev.setVisibility(View.GONE);
        next.setVisibility(View.GONE);

        recyclerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_down));
        recyclerView.setVisibility(View.GONE);
    }

    private void showViews() {
        v1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right));
        v1.setVisibility(View.VISIBLE);

        v2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_to_left));
        v2.setVisibility(View.VISIBLE);

        prev.setVisibility(View.VISIBLE);
        next.setVisibility(View.VISIBLE);

        recyclerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_up));
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void playButtonVisible() {
        pause.setVisibility(View.GONE);
        play.setVisibility(View.VISIBLE);
    }

    private void pauseButtonVisible() {
        pause.setVisibility(View.VISIBLE);
        play.setVisibility(View.GONE);
    }

    private void favouriteClicked(int position, String id) {
        // The current flag is read on the main thread before the background write, and its
        // opposite is stored.
        boolean mustFav = !videosList.get(position).isFavourite();

        // The lambda's realm is the background transaction's instance, not the field.
        realm.executeTransactionAsync(realm -> {
            RealmVideo video = realm.where(RealmVideo.class).equalTo(Constants.ID, id, Case.INSENSITIVE).findFirst();

            // insertOrUpdate writes a new unmanaged copy over the stored record with the same
            // primary key; the commit then reruns the async query, and videoChangeListener
            // rebuilds the list with the new heart.
            RealmVideo newV = new RealmVideo();
            newV.setVideoTitle(video.getVideoTitle());
            newV.setVideoCategory(video.getVideoCategory());
            newV.setVideoImage(video.getVideoImage());
            newV.setVideoLink(video.getVideoLink());
            newV.setId(video.getId());
            newV.setFavourite(mustFav);

            realm.insertOrUpdate(newV);
        });
    }

    private void controllerClicked() {
        // Taps are ignored while the loading spinner shows, that is, while buffering or idle.
        if (player == null || progress.getVisibility() == View.VISIBLE)
            return;

        if (player.isPlaying()) {
            player.pause();
            playButtonVisible();
        } else {
            player.play();
            pauseButtonVisible();
        }
    }

    private void previousClicked() {
        if (player == null)
            return;

        if (player.hasPrevious()) {
            playWhenReady = true;
            playbackPosition = 0;
            currentWindow = 0;
            // player.previous moves to the previous window; at window 0 it wraps to the last
            // because of the repeat mode.
            player.previous();

            // Each skip counts toward the interstitial, but only when a skip actually happens.
            if (mustDisplayAd()) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
                interstitialAd.setAdListener(adListener);
            }
        }
    }

    private void nextClicked() {
        if (player == null)
            return;

        if (player.hasNext()) {
            playWhenReady = true;
            playbackPosition = 0;
            currentWindow = 0;
            player.next();

            if (mustDisplayAd()) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
                interstitialAd.setAdListener(adListener);
            }
        }
    }

    private void subtitleClicked() {
        if (subtitleRecycler.getVisibility() == View.VISIBLE) {
            subtitleRecycler.setVisibility(View.GONE);
        } else {
            subtitleRecycler.setVisibility(View.VISIBLE);

            // The list hides itself 3 seconds after being shown if no subtitle is picked first.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                subtitleRecycler.setVisibility(View.GONE);
            }, 3000);
        }
    }

    private void thumbnailClicked(String videoLink) {
        playWhenReady = true;
        currentWindow = 0;
        playbackPosition = 0;
        url = videoLink;

        MediaItem mediaItem  = new MediaItem.Builder()
                .setUri(videoLink)
                .setTag(videoLink)
                .build();
        // indexOf relies on MediaItem equality, which holds here because both items are built from
        // the same link; a link not in the playlist gives -1, which seeks to window 0, the opened
        // video.
        int currPosition = playListItem.indexOf(mediaItem);

        player.pause();
        player.setPlayWhenReady(playWhenReady);
        // The player's first item is the opened video, so the playlist is offset by one
        player.seekTo((currPosition + 1), playbackPosition);
        player.prepare();
        player.play();
        pausePlayGroup.setVisibility(View.GONE);

        if (mustDisplayAd()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(adListener);
        }
    }

    private boolean mustDisplayAd() {
        // CLICKS is a static counter shared with the rest of the app; with FULL_AD_CLICK 3 it goes
        // 1, 2, 3, then resets to 0, so every fourth call can show an ad. It advances even when
        // ads are turned off.
        if (Constants.CLICKS == Constants.FULL_AD_CLICK)
            Constants.CLICKS = 0;
        else
            Constants.CLICKS++;

        // The counter condition is checked last, so it has already advanced before the ad switches
        // are tested.
        return (adPreference == null || adPreference.isEmpty()) && banner != null && !banner.getShowAd().equals("false")
                && Constants.CLICKS == 0;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        switch (playbackState) {
            // While loading, the controller is pinned on screen with the spinner and cannot be
            // hidden by touch.
            case Player.STATE_BUFFERING:
            case Player.STATE_IDLE:
                playerView.showController();
                playerView.setControllerShowTimeoutMs(300000);
                playerView.setControllerHideOnTouch(false);
                pausePlayGroup.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                break;

            // Once ready or ended, the controller goes back to auto-hiding after 3 seconds and the
            // play/pause group returns.
            case Player.STATE_READY:
            case Player.STATE_ENDED:
                playerView.hideController();
                playerView.setControllerShowTimeoutMs(3000);
                playerView.setControllerHideOnTouch(true);
                pausePlayGroup.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // A playback error is retried by preparing the same item again.
        player.prepare();
    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
        // The tag is the link set when the item was built.
        if (mediaItem != null && mediaItem.playbackProperties != null)
            url = mediaItem.playbackProperties.tag.toString();

        // The cast assumes HLS content; the manifest can still be null before it loads, so the
        // subtitle button is hidden then.
        HlsManifest manifest = (HlsManifest) player.getCurrentManifest();

        if (manifest != null && manifest.masterPlaylist.subtitles.size() > 0)
            subtitle.setVisibility(View.VISIBLE);
        else
            subtitle.setVisibility(View.GONE);

        // Only automatic moves to the next item count here; next, previous and thumbnail clicks
        // count on their own.
        if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO && mustDisplayAd()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(adListener);
        }
    }

    @Override
    public void onTimelineChanged(@NonNull Timeline timeline, @Player.TimelineChangeReason int reason) {
        HlsManifest manifest = (HlsManifest) player.getCurrentManifest();

        // Subtitle renditions from the HLS master playlist fill the list; without them the button
        // is hidden.
        if (manifest != null && manifest.masterPlaylist.subtitles.size() > 0) {
            subtitle.setVisibility(View.VISIBLE);
            subtitleAdapter.changeData(manifest.masterPlaylist.subtitles);
        } else
            subtitle.setVisibility(View.GONE);
    }

    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The interstitial is shown as soon as its load finishes.
            interstitialAd.show();
        }
    };

    @Override
    public void onSubtitleClicked(int position, HlsMasterPlaylist.Rendition rendition) {
        subtitleRecycler.setVisibility(View.GONE);

        // Position 0 turns subtitles off by disabling the text renderer, and any other row prefers
        // that rendition's language and re-enables it.
        if (position == 0) {
            trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder(this)
                    .setRendererDisabled(textRenderer(), true)
                    .build());
        } else {
            trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder(this)
                    .setPreferredTextLanguage(rendition.format.language)
                    .setRendererDisabled(textRenderer(), false)
                    .build());
        }
    }

    /**
     * setRendererDisabled takes a renderer's index, so the text renderer is looked up by its type.
     */
    private int textRenderer() {
        for (int i = 0; i < player.getRendererCount(); i++)
            if (player.getRendererType(i) == C.TRACK_TYPE_TEXT)
                return i;
        // C.INDEX_UNSET is returned when the player has no text renderer.
        return C.INDEX_UNSET;
    }
}
