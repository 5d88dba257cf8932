/*
 * Runs the app's main screen as one activity that swaps four fragments into a single container,
 * plays a splash animation once, loops background music with button sounds, and manages the banner
 * ad and subscriptions. The view model keeps the state that must survive recreation: the fragment
 * index (0 home, 1 favourites, 2 about, 3 videos), the sound switch, the music position, whether
 * the splash still has to play and whether the settings buttons are open. onCreate rebuilds the
 * screen from that state. Subscription state goes from the billing client through handlePurchase
 * into a preferences string under ads_pref, and adUI reads it to decide on ads. One dialog field
 * holds whichever popup is open, and each popup builder dismisses the previous one first.
 */
package com.ixralor.tenaliramanstories.activity;

import android.animation.Animator;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixralor.tenaliramanstories.R;
import com.ixralor.tenaliramanstories.fragment.AboutUsFragment;
import com.ixralor.tenaliramanstories.fragment.FavouritesFragment;
import com.ixralor.tenaliramanstories.fragment.HomeFragment;
import com.ixralor.tenaliramanstories.fragment.VideoListFragment;
import com.ixralor.tenaliramanstories.model.RealmBanner;
import com.ixralor.tenaliramanstories.util.Constants;
import com.ixralor.tenaliramanstories.util.HomeActivityViewModel;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for its own buttons and for views inside every dialog it
 * builds, so onClick dispatches purely by view id; it also receives purchase results from the
 * billing client.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {

    private final String TAG = HomeActivity.class.getName();
    private ImageButton exit;
    private ImageButton favourite;
    private ImageButton info;
    private ImageButton noads;

    private SimpleDraweeView title;

    /**
     * Main layout, kept hidden until the splash has finished or been skipped; setWallpaper gives
     * it its background.
     */
    ConstraintLayout parent;

    /**
     * The fragment objects are created anew in each onCreate and reused by every replace
     * transaction within that activity instance.
     */
    private Fragment home;
    private Fragment favourites;
    private Fragment aboutus;
    private Fragment videos;

    private Realm realm;
    /**
     * Banner row whose bannerName equals the package name, read synchronously in onCreate; when no
     * such row exists it is null, and adUI then keeps the ad hidden.
     */
    private RealmBanner banner;
    /**
     * Async query over all banners; bannerListener replaces this reference with each fresh result
     * set.
     */
    private RealmResults<RealmBanner> banners;

    HomeActivityViewModel viewModel;

    /**
     * Private preferences file named after the package; its ads_pref entry holds the label of the
     * active subscription period, and an empty or absent value means no subscription.
     */
    private SharedPreferences preferences;

    /**
     * Runs each time the async banner query delivers or changes. Results that are no longer valid
     * are ignored. For each banner named after the package, its image URL is loaded into the title
     * view with a 500 by 500 resize hint. If several rows match, each one replaces the controller,
     * so the last match is the one shown.
     */
    private final RealmChangeListener<RealmResults<RealmBanner>> bannerListener = banners -> {
        if (!banners.isValid()) {
            return;
        }
        this.banners = banners;
        for (RealmBanner banner : banners) {
            if (banner.getBannerName().equals(getPackageName())) {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(banner.getBannerImage()))
                        .setResizeOptions(new ResizeOptions(500, 500))
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .build();
                title.setController(controller);
            }
        }
    };

    /**
     * Only one dialog is tracked at a time; every builder dismisses the old one before replacing
     * it, and onDestroy dismisses the last one.
     */
    private Dialog dialog;
    /**
     * Background music player; stopSoundPlayer releases it and sets it to null, so null means no
     * music is playing.
     */
    private MediaPlayer soundsPlayer;

    private ImageButton sound;

    ConstraintLayout root;
    SimpleDraweeView animation;

    /**
     * Blocks settingsClicked while an open or close sequence runs. It is set at the start of
     * either sequence and cleared by the callback of the last animator in that sequence.
     */
    private boolean animationPlaying;

    public AdView adView;

    /**
     * Subscription product ids. Their order is significant: store buttons 1 to 4 use indexes 0 to
     * 3, and inappDialog fills title and price rows 1 to 4 by the same positions.
     */
    private List<String> skuList;
    private BillingClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        viewModel = new ViewModelProvider(this).get(HomeActivityViewModel.class);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears all notifications this app has posted once the home screen opens.
        manager.cancelAll();

        realm = Realm.getDefaultInstance();
        // Synchronous lookup used by adUI; the async query further down drives the title image
        // separately.
        banner = realm.where(RealmBanner.class).equalTo("bannerName", getPackageName()).findFirst();

        // Each button sends its clicks to onClick. The settings button is not stored in a field
        // because only its id is needed.
        exit = findViewById(R.id.exit);
        exit.setOnClickListener(this);

        findViewById(R.id.settings).setOnClickListener(this);

        favourite = findViewById(R.id.favourite);
        favourite.setOnClickListener(this);

        info = findViewById(R.id.info);
        info.setOnClickListener(this);

        noads = findViewById(R.id.noads);
        noads.setOnClickListener(this);

        sound = findViewById(R.id.sound);
        // The icon reflects the saved sound preference; the music itself starts in onResume.
        if (viewModel.getSoundOn())
            sound.setBackgroundResource(R.drawable.ic_button_sound);
        else
            sound.setBackgroundResource(R.drawable.ic_button_sound_no);
        sound.setOnClickListener(this);

        title = findViewById(R.id.title);
        // setFragment then shows the fragment whose index the view model kept, so a rotation
        // returns to the same screen.
        home = new HomeFragment();
        favourites = new FavouritesFragment();
        aboutus = new AboutUsFragment();
        videos = new VideoListFragment();

        // setFragment has to run after exit is found, because it sets that button's icon.
        setFragment();

        parent = findViewById(R.id.parent);
        root = findViewById(R.id.root);
        animation = findViewById(R.id.animation);

        // When the view model says the splash has already played (for example after a rotation),
        // the main layout appears at once and music is allowed. On first launch,
        // playSplashAnimation reaches the same state after its fade.
        if (!viewModel.getPlaySplashAnimation()) {
            viewModel.setPlayBackgroundMusic(true);
            parent.setVisibility(View.VISIBLE);
            setWallpaper();
        } else {
            playSplashAnimation();
        }

        Group group = findViewById(R.id.group);
        // Reopens the settings buttons if they were open before recreation. The title is shown
        // only when R.integer.portrait is 0, which matches settingsClicked hiding it when that
        // value is 1.
        if (viewModel.getSettingsVisibility()) {
            group.setVisibility(View.VISIBLE);
            if (getResources().getInteger(R.integer.portrait) == 0)
                title.setVisibility(View.VISIBLE);
            else
                title.setVisibility(View.GONE);
        }

        // Async query: bannerListener fires when the results first load and again on every later
        // change to the banner table.
        banners = realm.where(RealmBanner.class).findAllAsync();
        banners.addChangeListener(bannerListener);

        adView = findViewById(R.id.adView);

        skuList = new ArrayList<>();
        skuList.add("sub_1week");
        skuList.add("sub_1month");
        skuList.add("sub_6month");
        skuList.add("sub_1year");

        // The billing library requires enablePendingPurchases before build. Purchases made through
        // launchBillingFlow come back in onPurchasesUpdated.
        client = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        // When setup finishes, checkPurchase syncs the stored subscription with the store. It is
        // called whatever the setup result, and it returns early by itself if the purchase query
        // does not answer with code 0 (OK).
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                checkPurchase();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * The splash sound frees itself on completion; the fade of the splash layer starts 1.5 s after
     * the animated logo has loaded, lasts 1 s, and only then reveals the main layout, marks the
     * splash as played and enables background music, as after a rotation.
     */
    private void playSplashAnimation() {
        // The player is created here but started only once the logo's final image is set, so the
        // sound and the animation begin together.
        var player = MediaPlayer.create(this, R.raw.sound_splash_logo);
        player.setOnCompletionListener(MediaPlayer::release);

        // This request is built only to get the resource URI that the controller loads.
        var request = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.animation_splash_logo).build();
        var draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(request.getSourceUri())
                .setControllerListener(new BaseControllerListener<Object>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                        new Handler().postDelayed(() -> {
                            Animation animation = new AlphaAnimation(1.0f, 0.0f);
                            animation.setDuration(1000);
                            // setFillAfter keeps root at zero alpha once the 1000 ms fade ends, so
                            // it cannot flash back before onAnimationEnd hides it.
                            animation.setFillAfter(true);
                            root.startAnimation(animation);

                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // clearAnimation drops the fill-after state, which is why root
                                    // is then made INVISIBLE explicitly.
                                    root.clearAnimation();
                                    root.setVisibility(View.INVISIBLE);
                                    parent.setVisibility(View.VISIBLE);
                                    setWallpaper();
                                    // Marking the splash as played makes any later onCreate take
                                    // the skip branch. setPlayBackgroundMusic only records
                                    // permission; the music itself is started from onResume.
                                    viewModel.setPlaySplashAnimation(false);
                                    viewModel.setPlayBackgroundMusic(true);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }, 1500);
                        player.start();
                    }
                })
                .setAutoPlayAnimations(true)
                .build();

        // Setting the controller starts the load, and setAutoPlayAnimations makes the animated
        // drawable play as soon as it is attached.
        animation.setController(draweeController);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs subscription state every time the screen returns, for example after the billing
        // flow. On the first resume the connection may still be starting; checkPurchase then
        // returns early on a non-OK code and runs again from onBillingSetupFinished.
        checkPurchase();
        // Music plays only after the splash has finished and only while the user's sound setting
        // is on.
        if (viewModel.getPlayBackgroundMusic()) {
            if (viewModel.getSoundOn()) {
                startSoundPlayer();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the playback position so the next startSoundPlayer resumes from it. The sound-on
        // preference is left unchanged, so onResume starts the music again.
        if (soundsPlayer != null) {
            if (soundsPlayer.isPlaying()) {
                viewModel.setSoundCurrentPosition(soundsPlayer.getCurrentPosition());
                sound.setBackgroundResource(R.drawable.ic_button_sound_no);
                stopSoundPlayer();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The exit sound plays both for the back key and for the exit button, because onClick
        // routes that button here.
        startButtonPlayer(true);
        // On home (index 0), back asks for confirmation through the exit dialog. On any other
        // fragment it returns to home, restores the exit icon and re-evaluates the ad. An empty
        // ads_pref string passes true to adUI.
        if (viewModel.getCurrentFragment() == 0) {
            exitDialog();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, home).commit();
            viewModel.setCurrentFragment(0);
            exit.setBackgroundResource(R.drawable.ic_button_exit);

            adUI(preferences.getString(getString(R.string.ads_pref), "").equals(""));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in onCreate; banner and banners must not be read after
        // this.
        realm.close();
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Every dialog registers this activity as its listener, so ids from the exit, parental,
        // store and purchase layouts all arrive here next to the screen's buttons. Tapping a
        // dialog's dialogRoot layout dismisses that dialog.
        switch (v.getId()) {
            case R.id.exit:
                // The exit button doubles as back, so what it does depends on the current
                // fragment.
                onBackPressed();
                break;
            case R.id.settings:
                settingsClicked();
                break;
            case R.id.favourite:
                startButtonPlayer(false);
                favouritesClicked();
                break;
            case R.id.info:
                startButtonPlayer(false);
                infoClicked();
                break;
            case R.id.noads:
                startButtonPlayer(false);
                noadsClicked();
                break;
            case R.id.sound:
                startButtonPlayer(false);
                soundClicked();
                break;
            case R.id.dialogRoot:
                if (dialog != null)
                    dialog.dismiss();
                break;
            case R.id.yes:
                startButtonPlayer(false);
                finish();
                break;
            case R.id.no:
                startButtonPlayer(false);
                if (dialog != null)
                    dialog.dismiss();
                break;

            // Store buttons 1 to 4 pass indexes 0 to 3 into skuList.
            case R.id.store1:
                storeItemClicked(0);
                break;

            case R.id.store2:
                storeItemClicked(1);
                break;

            case R.id.store3:
                storeItemClicked(2);
                break;

            case R.id.store4:
                storeItemClicked(3);
                break;
        }
    }

    /**
     * Public entry for switching to the video list. It passes the category as a fragment argument
     * under Constants.INTENT_CATEGORY and records index 3, so setFragment restores this screen
     * after recreation.
     */
    public void videoListFragment(String categoryName) {
        exit.setBackgroundResource(R.drawable.ic_button_back);

        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_CATEGORY, categoryName);
        videos.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.container, videos).commit();
        viewModel.setCurrentFragment(3);
    }

    /**
     * Loads the banner ad only when adPref is true, a banner row exists for this package, and its
     * showAd value is exactly "true"; in every other case the ad is hidden. A loaded ad becomes
     * visible only on the home fragment. For example, adUI(true) while favourites (index 1) is
     * showing loads the ad but leaves its visibility unchanged.
     */
    private void adUI(boolean adPref) {
        if (adPref && banner != null) {
            if (banner.getShowAd().equals("true")) {
                AdRequest request = new AdRequest.Builder().build();
                adView.loadAd(request);

                if (viewModel.getCurrentFragment() == 0)
                    adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.INVISIBLE);
            }
        } else {
            adView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads subscription purchases from the billing client. Any response code other than 0 (OK)
     * returns without touching preferences, so the stored value stays as it was. Each PURCHASED
     * entry is acknowledged if needed and then recorded through handlePurchase; pending and other
     * states are skipped.
     */
    private void checkPurchase() {
        Purchase.PurchasesResult result = client.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() != 0) {
            return;
        }
        boolean purchased = false;
        if (result.getPurchasesList() != null && result.getPurchasesList().size() > 0) {
            for (Purchase purchase : result.getPurchasesList()) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                purchased = true;
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build();
                    // handlePurchase runs from the acknowledge callback once the request
                    // completes.
                    client.acknowledgePurchase(params, billingResult -> handlePurchase(purchase));
                } else {
                    handlePurchase(purchase);
                }
            }
        }
        // With no purchased subscription, the stored label is removed and adUI(true) may show the
        // ad.
        if (!purchased) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(getString(R.string.ads_pref));
            editor.apply();

            adUI(true);
        }
    }

    /**
     * Rebuilds the container from the view-model index. Index 0 gets the exit icon and indexes 1
     * to 3 get the back icon; any other value changes nothing.
     */
    private void setFragment() {
        switch (viewModel.getCurrentFragment()) {
            case 0:
                exit.setBackgroundResource(R.drawable.ic_button_exit);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, home).commit();
                break;
            case 1:
                exit.setBackgroundResource(R.drawable.ic_button_back);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, favourites).commit();
                break;
            case 3:
                exit.setBackgroundResource(R.drawable.ic_button_back);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, videos).commit();
                break;
            case 2:
                exit.setBackgroundResource(R.drawable.ic_button_back);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, aboutus).commit();
                break;
        }
    }

    final void setWallpaper() {
        parent.setBackgroundResource(R.drawable.ic_bg);
    }

    /**
     * Yes finishes the activity and No only dismisses the dialog; both are handled by id in
     * onClick.
     */
    private void exitDialog() {
        if (dialog != null)
            dialog.dismiss();
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_exit);

        ConstraintLayout root = dialog.findViewById(R.id.dialogRoot);
        root.setOnClickListener(this);

        dialog.findViewById(R.id.yes).setOnClickListener(this);
        dialog.findViewById(R.id.no).setOnClickListener(this);

        dialog.show();
    }

    /**
     * Replaces any playing music with a new looping player placed at the saved position. For
     * example, music paused at 42000 ms resumes at 42000 ms rather than from the start.
     */
    final void startSoundPlayer() {
        if (soundsPlayer != null) {
            if (soundsPlayer.isPlaying()) {
                stopSoundPlayer();
            }
        }

        // The icon is set before the player is created, so the button shows sound-on as soon as
        // playback is requested.
        sound.setBackgroundResource(R.drawable.ic_button_sound);

        soundsPlayer = MediaPlayer.create(this, R.raw.sound_background);
        soundsPlayer.seekTo(viewModel.getSoundCurrentPosition());
        soundsPlayer.setLooping(true);
        soundsPlayer.setOnCompletionListener(mediaPlayer -> stopSoundPlayer());
        soundsPlayer.start();
    }

    /**
     * Each call creates its own short player that releases itself when the clip ends, so quick
     * taps overlap instead of cutting each other off.
     */
    private void startButtonPlayer(boolean back) {
        MediaPlayer player;
        if (back)
            player = MediaPlayer.create(this, R.raw.sound_exit);
        else
            player = MediaPlayer.create(this, R.raw.sound_button);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * Requires a non-null soundsPlayer. Setting the field to null afterwards lets onPause and
     * soundClicked treat the music as stopped.
     */
    private void stopSoundPlayer() {
        soundsPlayer.stop();
        soundsPlayer.release();
        soundsPlayer = null;

        sound.setBackgroundResource(R.drawable.ic_button_sound);
    }

    /**
     * Toggles the settings buttons with staggered circular reveals centred on the middle of the
     * exit button. The open branch runs when info is invisible and the close branch when favourite
     * is visible; animationPlaying blocks both while a sequence runs. The reveal radius is the
     * larger of y and info's height minus y, so it reaches both the top and the bottom edge of
     * info from that point.
     */
    private void settingsClicked() {
        if (!animationPlaying && info.getVisibility() == View.INVISIBLE) {
            animationPlaying = true;
            var player = MediaPlayer.create(this, R.raw.sound_settings_in);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();

            // For example, with exit spanning top 20 to bottom 100, y is 60; if info is 400 high,
            // length is max(60, 340) = 340.
            final int x = (exit.getLeft() + exit.getRight()) / 2;
            final int y = (exit.getTop() + exit.getBottom()) / 2;
            final int length = Math.max(y, info.getHeight() - y);

            Animator anim = ViewAnimationUtils.createCircularReveal(info, x, y, 0, length);
            // Only this first animator gets an explicit 25 ms duration. The later ones keep the
            // default duration and are staggered by start delays of 25, 50, 75 and 100 ms.
            anim.setDuration(25);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    info.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();

            anim = ViewAnimationUtils.createCircularReveal(info, x, y, 0, length);
            anim.setStartDelay(25);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    info.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();

            anim = ViewAnimationUtils.createCircularReveal(sound, x, y, 0, length);
            anim.setStartDelay(50);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    sound.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();

            anim = ViewAnimationUtils.createCircularReveal(noads, x, y, 0, length);
            anim.setStartDelay(75);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    noads.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();

            anim = ViewAnimationUtils.createCircularReveal(favourite, x, y, 0, length);
            anim.setStartDelay(100);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The open state is committed when this last, 100 ms delayed reveal starts:
                    // the title is hidden when R.integer.portrait is 1, settings visibility is
                    // saved for recreation, and the guard is released.
                    favourite.setVisibility(View.VISIBLE);
                    if (getResources().getInteger(R.integer.portrait) == 1)
                        title.setVisibility(View.INVISIBLE);
                    viewModel.setSettingsVisibility(true);
                    animationPlaying = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();

        } else if (!animationPlaying && favourite.getVisibility() == View.VISIBLE) {
            animationPlaying = true;
            var player = MediaPlayer.create(this, R.raw.sound_settings_out);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();

            final int x = (exit.getLeft() + exit.getRight()) / 2;
            final int y = (exit.getTop() + exit.getBottom()) / 2;
            final int length = Math.max(y, info.getHeight() - y);

            // The reversed radius, from length down to 0, collapses each button toward the exit
            // button. The view is hidden only in onAnimationEnd, because otherwise it would stay
            // VISIBLE after the clip finishes.
            Animator anim = ViewAnimationUtils.createCircularReveal(favourite, x, y, length, 0);
            anim.setDuration(25);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    favourite.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();

            anim = ViewAnimationUtils.createCircularReveal(noads, x, y, length, 0);
            anim.setStartDelay(25);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    noads.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();

            anim = ViewAnimationUtils.createCircularReveal(sound, x, y, length, 0);
            anim.setStartDelay(50);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    sound.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();

            anim = ViewAnimationUtils.createCircularReveal(info, x, y, length, 0);
            anim.setStartDelay(75);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // When R.integer.portrait is 1, the title fades back in while the buttons
                    // collapse, undoing the hide done in the open branch.
                    if (getResources().getInteger(R.integer.portrait) == 1) {
                        Animation animation1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.fade_in);
                        title.startAnimation(animation1);
                        title.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    info.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();

            anim = ViewAnimationUtils.createCircularReveal(info, x, y, length, 0);
            anim.setStartDelay(100);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The close state is committed only when this last, 100 ms delayed animator
                    // ends, so animationPlaying stays true for the whole collapse.
                    info.setVisibility(View.INVISIBLE);
                    viewModel.setSettingsVisibility(false);
                    animationPlaying = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }
    }

    /**
     * Passes the play_more_apps URI to whichever app handles ACTION_VIEW for it; startActivity
     * throws ActivityNotFoundException if no app does.
     */
    private void ixralorClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
    }

    private void wallpaperClicked() {

    }

    /**
     * Indexes 1 here and 2 in infoClicked must match the cases in setFragment for recreation to
     * restore the same fragment.
     */
    private void favouritesClicked() {
        exit.setBackgroundResource(R.drawable.ic_button_back);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, favourites).commit();
        viewModel.setCurrentFragment(1);
    }

    private void infoClicked() {
        exit.setBackgroundResource(R.drawable.ic_button_back);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, aboutus).commit();
        viewModel.setCurrentFragment(2);
    }

    /**
     * A non-empty ads_pref label means a subscription is already stored, so the premium popup is
     * shown instead of the store. Otherwise the parental dialog comes first, and its long press
     * leads to inappDialog.
     */
    private void noadsClicked() {
        var string = preferences.getString(getString(R.string.ads_pref), "");
        if (string != null && !string.isEmpty()) {
            premiumDialog();
        } else {
            if (dialog != null)
                dialog.dismiss();
            dialog = new Dialog(this, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_parental);

            ConstraintLayout root = dialog.findViewById(R.id.dialogRoot);
            root.setOnClickListener(this);

            // Parental gate: the store opens only on a long press
            dialog.findViewById(R.id.imageButton).setOnLongClickListener(view -> {
                inappDialog();
                // Returning false leaves the long click unconsumed.
                return false;
            });

            dialog.show();
        }
    }

    /**
     * Toggles the music and saves the choice. A playing player is stopped and sound is marked off;
     * a paused or absent player is replaced by a fresh one from the saved position, with sound
     * marked on.
     */
    private void soundClicked() {
        if (soundsPlayer != null) {
            if (soundsPlayer.isPlaying()) {
                viewModel.setSoundOn(false);
                stopSoundPlayer();

                // The muted icon is set after stopSoundPlayer because that method sets the
                // sound-on icon.
                sound.setBackgroundResource(R.drawable.ic_button_sound_no);
            } else {
                viewModel.setSoundOn(true);
                startSoundPlayer();
            }
        } else {
            viewModel.setSoundOn(true);
            startSoundPlayer();
        }
    }

    /**
     * Receives the results of launchBillingFlow. For each PURCHASED item it acknowledges if
     * needed, stores the period through handlePurchase, and, if the activity still exists, returns
     * to the home fragment and shows the success popup. The isDestroyed check matters because the
     * acknowledge callback can arrive after the activity has gone.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build();
                    client.acknowledgePurchase(params, result -> {
                        handlePurchase(purchase);
                        if (!isDestroyed()) {
                            viewModel.setCurrentFragment(0);
                            setFragment();
                            purchaseDialog();
                        }
                    });
                } else {
                    handlePurchase(purchase);
                    if (!isDestroyed()) {
                        viewModel.setCurrentFragment(0);
                        setFragment();
                        purchaseDialog();
                    }
                }
            }
        }
    }

    /**
     * Maps each known product id to the label stored under ads_pref; for example, sub_6month
     * stores "6 Months", and noadsClicked treats any non-empty label as subscribed. An unknown id
     * writes nothing but still calls adUI(false), which hides the ad.
     */
    private void handlePurchase(Purchase purchase) {
        SharedPreferences.Editor editor = preferences.edit();
        switch (purchase.getSku()) {
            case "sub_1week":
                editor.putString(getString(R.string.ads_pref), "1 Week");
                break;

            case "sub_1month":
                editor.putString(getString(R.string.ads_pref), "1 Month");
                break;

            case "sub_6month":
                editor.putString(getString(R.string.ads_pref), "6 Months");
                break;

            case "sub_1year":
                editor.putString(getString(R.string.ads_pref), "1 Year");
                break;
        }
        editor.apply();

        adUI(false);
    }

    /**
     * Shows the store dialog at once and fills in titles and prices when the async detail query
     * returns. If the query fails, the rows keep whatever their layout defines.
     */
    private void inappDialog() {
        if (dialog != null)
            dialog.dismiss();
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_store);

        ConstraintLayout root = dialog.findViewById(R.id.dialogRoot);
        root.setOnClickListener(this);

        dialog.findViewById(R.id.store1).setOnClickListener(this);
        dialog.findViewById(R.id.store2).setOnClickListener(this);
        dialog.findViewById(R.id.store3).setOnClickListener(this);
        dialog.findViewById(R.id.store4).setOnClickListener(this);

        TextView details1 = dialog.findViewById(R.id.title1);
        TextView details2 = dialog.findViewById(R.id.title2);
        TextView details3 = dialog.findViewById(R.id.title3);
        TextView details4 = dialog.findViewById(R.id.title4);
        TextView price1 = dialog.findViewById(R.id.price1);
        TextView price2 = dialog.findViewById(R.id.price2);
        TextView price3 = dialog.findViewById(R.id.price3);
        TextView price4 = dialog.findViewById(R.id.price4);
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS).build();
        // Each returned product is matched to its position in skuList, and that position picks the
        // row; for example, sub_6month at index 2 fills title3 and price3. The purchase string,
        // wrapped in parentheses, is removed from each title.
        client.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
            if(result.getResponseCode() == 0 && skuDetailsList != null){
                for (int i = 0; i < skuDetailsList.size(); i++) {
                    for (int j = 0; j < skuList.size(); j++) {
                        if (skuDetailsList.get(i).getSku().equals(skuList.get(j))) {
                            if (skuList.get(j).equals(skuList.get(0))) {
                                details1.setText(skuDetailsList.get(i).getTitle().replace("(" + getString(R.string.purchase) + ")", ""));
                                price1.setText(skuDetailsList.get(i).getPrice());
                            } else if (skuList.get(j).equals(skuList.get(1))) {
                                details2.setText(skuDetailsList.get(i).getTitle().replace("(" + getString(R.string.purchase) + ")", ""));
                                price2.setText(skuDetailsList.get(i).getPrice());
                            } else if (skuList.get(j).equals(skuList.get(2))) {
                                details3.setText(skuDetailsList.get(i).getTitle().replace("(" + getString(R.string.purchase) + ")", ""));
                                price3.setText(skuDetailsList.get(i).getPrice());
                            } else if (skuList.get(j).equals(skuList.get(3))) {
                                details4.setText(skuDetailsList.get(i).getTitle().replace("(" + getString(R.string.purchase) + ")", ""));
                                price4.setText(skuDetailsList.get(i).getPrice());
                            }
                        }
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Uses the same layout as premiumDialog; only the image differs. This one shows the success
     * popup after a new purchase, premiumDialog the premium popup when a subscription is already
     * stored.
     */
    private void purchaseDialog() {
        if (dialog != null)
            dialog.dismiss();
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_purchase);

        ConstraintLayout root = dialog.findViewById(R.id.dialogRoot);
        root.setOnClickListener(this);

        ImageView image = dialog.findViewById(R.id.imageView);
        image.setBackgroundResource(R.drawable.ic_popup_subscription_success);

        dialog.show();
    }

    private void premiumDialog() {
        if (dialog != null)
            dialog.dismiss();
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_purchase);

        ConstraintLayout root = dialog.findViewById(R.id.dialogRoot);
        root.setOnClickListener(this);

        ImageView image = dialog.findViewById(R.id.imageView);
        image.setBackgroundResource(R.drawable.ic_popup_premium);

        dialog.show();
    }

    /**
     * Queries product details again rather than reusing those from inappDialog, then launches the
     * billing flow for the product at skuList index item; for example, store3 gives index 2, which
     * is sub_6month. The outcome arrives in onPurchasesUpdated. If the query fails or does not
     * return that product, nothing happens.
     */
    private void storeItemClicked(int item) {
        if (dialog != null)
            dialog.dismiss();
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS).build();
        client.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
            if(result.getResponseCode() == 0 && skuDetailsList != null){
                for (var sku : skuDetailsList) {
                    if (skuList.get(item).equals(sku.getSku())) {
                        var flowParams = BillingFlowParams.newBuilder().setSkuDetails(sku).build();
                        client.launchBillingFlow(this, flowParams);
                    }
                }
            }
        });
    }
}
