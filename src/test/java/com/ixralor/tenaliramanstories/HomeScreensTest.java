/*
 * Drives the home activity through its screens: the category and video lists, favourites, about,
 * the settings menu, background music, back and exit, plus the messaging service. Screens are
 * identified by the fragment in the container. List rows are reached by scrolling a position into
 * view and clicking inside it, and images by comparing drawable constant states. A MediaPlayer
 * create listener records every player, so tests can ask which sound resources were played.
 */
package com.ixralor.tenaliramanstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixralor.tenaliramanstories.activity.HomeActivity;
import com.ixralor.tenaliramanstories.activity.PlayerActivity;
import com.ixralor.tenaliramanstories.fragment.AboutUsFragment;
import com.ixralor.tenaliramanstories.fragment.FavouritesFragment;
import com.ixralor.tenaliramanstories.fragment.HomeFragment;
import com.ixralor.tenaliramanstories.fragment.VideoListFragment;
import com.ixralor.tenaliramanstories.model.RealmCategory;
import com.ixralor.tenaliramanstories.model.RealmVideo;
import com.ixralor.tenaliramanstories.util.Constants;
import com.ixralor.tenaliramanstories.util.FirebaseMessaging;

import io.realm.RealmResults;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;

public class HomeScreensTest extends AppTest {
    /**
     * The four buttons that the settings button reveals and hides together.
     */
    private static final int[] MENU = {R.id.favourite, R.id.noads, R.id.sound, R.id.info};
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // Every MediaPlayer created after this point keeps its shadow in players, and played()
        // searches them by source resource.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void homeShowsLoadingUntilCategoriesComeAndACategoryOpensItsVideos() {
        HomeActivity[] started = new HomeActivity[1];
        // While the test holds the store's write lock, the app's refresh can store nothing.
        write(realm -> started[0] = Robolectric.buildActivity(HomeActivity.class).setup().get());
        HomeActivity activity = started[0];
        // The loading group belongs to the shown home fragment and is visible while the category
        // list has no rows.
        View loading = shown(activity).getView().findViewById(R.id.group);
        assertTrue(rows(activity.findViewById(R.id.categoryRecycler)) == 0 && loading.getVisibility() == View.VISIBLE);
        // Once the write above returns, its lock is released, so the refresh can store the four
        // categories, which hide the loading group.
        waitFor("the categories", () -> rows(activity.findViewById(R.id.categoryRecycler)) == 4);
        assertEquals(View.GONE, loading.getVisibility());

        openCategory(activity, "english");
        assertTrue(shown(activity) instanceof VideoListFragment);
        // english has three videos in the data.
        waitFor("english's videos", () -> rows(activity.findViewById(R.id.recyclerView)) == 3);
    }

    @Test
    public void videoListHeartTogglesTheFavouriteAndTheThumbnailOpensThePlayer() {
        HomeActivity activity = startHome().get();
        openCategory(activity, "hindi");
        View list = activity.findViewById(R.id.recyclerView);
        // hindi has two videos, and row 0 is hindi401.
        waitFor("hindi's videos", () -> rows(list) == 2);
        // Two taps check both directions: after each tap, the stored flag and the heart image (the
        // hover image while it is a favourite) must agree.
        for (boolean favourite : new boolean[]{true, false}) {
            tap(list, 0, R.id.favButton);
            int heart = favourite ? R.drawable.ic_button_heart_hover : R.drawable.ic_button_heart;
            waitFor("the heart " + favourite, () -> read(realm -> video(realm, "hindi401").isFavourite()) == favourite
                    && looks(row(list, 0).findViewById(R.id.favButton), heart));
        }
        tap(list, 0, R.id.videoThumbnail);
        // The thumbnail starts the player with the video id as the INTENT_ID extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("hindi401", intent.getStringExtra(Constants.INTENT_ID));
    }

    @Test
    public void favouritesShowTheEmptyImageThenListTheFavouriteUntilItsHeartRemovesIt() {
        HomeActivity activity = startHome().get();
        menu(activity, R.id.favourite);
        assertTrue(shown(activity) instanceof FavouritesFragment);
        View empty = shown(activity).getView().findViewById(R.id.imageView);
        View list = shown(activity).getView().findViewById(R.id.recyclerView);
        // With no favourites stored, the empty image shows instead of rows.
        waitFor("the empty image", () -> empty.getVisibility() == View.VISIBLE);
        write(realm -> {
            RealmVideo video = video(realm, "malayalam502");
            video.setFavourite(true);
            realm.insertOrUpdate(video);
        });
        // The list follows Realm changes by itself: a favourite stored from outside the screen
        // adds the row and hides the empty image.
        waitFor("the favourite listed", () -> rows(list) == 1 && empty.getVisibility() == View.GONE);
        tap(list, 0, R.id.favButton);
        waitFor("the favourite removed", () -> rows(list) == 0 && empty.getVisibility() == View.VISIBLE);
        assertFalse(read(realm -> video(realm, "malayalam502").isFavourite()));
    }

    @Test
    public void aboutShowsTheStoredAboutRowWithHtmlAsText() {
        HomeActivity activity = startHome().get();
        menu(activity, R.id.info);
        assertTrue(shown(activity) instanceof AboutUsFragment);
        // Waits on the company text because the about row fills in after the fragment shows. The
        // other fields are then compared joined by "|" and trimmed, so the HTML fields must read
        // as plain text.
        waitFor("the about row", () -> text(activity, R.id.companyText).equals("Sample team"));
        assertEquals("1.2|team@stories.example|https://stories.example|000-000-0000|Sample Tamil stories for trying the app."
                        + "|This sample keeps no personal data.",
                String.join("|", text(activity, R.id.versionText), text(activity, R.id.mailText), text(activity, R.id.websiteText),
                        text(activity, R.id.phoneText), text(activity, R.id.aboutText), text(activity, R.id.privacyText)));
    }

    @Test
    public void settingsButtonShowsAndHidesTheMenuWhichSurvivesRotation() {
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity activity = controller.get();
        // Opening the menu plays the settings-in sound and not the out sound; closing it plays the
        // out sound.
        settings(activity, View.VISIBLE);
        assertTrue(played(R.raw.sound_settings_in) && !played(R.raw.sound_settings_out));
        settings(activity, View.INVISIBLE);
        assertTrue(played(R.raw.sound_settings_out));

        settings(activity, View.VISIBLE);
        // Switching to landscape recreates the activity, and the menu left open must be visible in
        // the new instance.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        HomeActivity rotated = controller.get();
        assertNotSame(activity, rotated);
        idle(100);
        for (int id : MENU) assertEquals(View.VISIBLE, rotated.findViewById(id).getVisibility());
    }

    @Test
    public void soundButtonPlaysLoopingMusicThatPausesAndResumesWhereItWas() {
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity activity = controller.get();
        menu(activity, R.id.sound);
        // soundsPlayer is read by reflection; it holds the looping background music while the
        // music plays.
        MediaPlayer music = getField(activity, "soundsPlayer");
        assertTrue(music.isPlaying() && music.isLooping());
        assertEquals(R.raw.sound_background, shadowOf(music).getSourceResId());
        activity.findViewById(R.id.sound).performClick();
        // Turning sound off stops the player and clears the field.
        assertNull(getField(activity, "soundsPlayer"));
        assertFalse(music.isPlaying());

        activity.findViewById(R.id.sound).performClick();
        music = getField(activity, "soundsPlayer");
        shadowOf(music).setCurrentPosition(60);
        // Pausing the activity stops the music. Resuming plays it again with a seek pending to the
        // saved position 60.
        controller.pause();
        assertFalse(music.isPlaying());
        controller.resume();
        // Read from the field again, since the player after resume may be a new object.
        MediaPlayer resumed = getField(activity, "soundsPlayer");
        assertTrue(resumed.isPlaying());
        assertEquals(60, shadowOf(resumed).getPendingSeek());
    }

    @Test
    public void backOrExitReturnsHomeWhereTheExitDialogAsks() {
        HomeActivity activity = startHome().get();
        View exit = activity.findViewById(R.id.exit);
        menu(activity, R.id.info);
        // Back from an inner screen returns to the home fragment, and the exit button shows its
        // exit image.
        activity.onBackPressed();
        idle(100);
        assertTrue(shown(activity) instanceof HomeFragment && looks(exit, R.drawable.ic_button_exit));
        menu(activity, R.id.favourite);
        // From favourites the exit button also just returns home.
        exit.performClick();
        idle(100);
        assertTrue(shown(activity) instanceof HomeFragment && looks(exit, R.drawable.ic_button_exit));

        // On the home screen, back opens the exit dialog. Both the no button and a click on the
        // dialog's root close it without finishing the activity.
        for (int answer : new int[]{R.id.no, R.id.dialogRoot}) {
            activity.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(answer).performClick();
            assertFalse(dialog.isShowing() || activity.isFinishing());
        }
        // Only yes in the exit dialog finishes the activity.
        exit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messagingServiceIsRegisteredAndTakesNewTokens() {
        // Resolves the service declared for the messaging event action in this app's package; the
        // first match must be the app's own service.
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(BuildConfig.APPLICATION_ID), 0);
        assertEquals(FirebaseMessaging.class.getName(), services.get(0).serviceInfo.name);
        // The new token must be logged under the tag "FirebaseMessaging".
        Robolectric.buildService(FirebaseMessaging.class).create().get().onNewToken("token-1");
        assertEquals("new token token-1", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
    }

    private boolean played(int raw) {
        return players.stream().anyMatch(player -> player.getSourceResId() == raw);
    }

    private static Fragment shown(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private static boolean looks(View view, int drawable) {
        // Drawables from one resource share a ConstantState, so this tells which resource set the
        // background.
        return view.getBackground().getConstantState().equals(view.getContext().getDrawable(drawable).getConstantState());
    }

    private static View row(View list, int position) {
        ((RecyclerView) list).scrollToPosition(position);
        idle(100);
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        idle(100);
    }

    private static void openCategory(HomeActivity activity, String name) {
        // Reads the categories field of whatever fragment is shown, so this works only from the
        // home screen; rows follow that order.
        RealmResults<RealmCategory> categories = getField(shown(activity), "categories");
        int position = 0;
        while (!categories.get(position).getCategoryName().equals(name)) position++;
        tap(activity.findViewById(R.id.categoryRecycler), position, R.id.videoThumbnail);
    }

    /** Robolectric has no render thread, so the menu's circular reveals are ended as it would end them. */
    private static void settings(HomeActivity activity, int visibility) {
        activity.findViewById(R.id.settings).performClick();
        // Idles so that the click's animators have started before they are ended below.
        idle(300);
        for (int id : MENU) callInstanceMethod(getField(activity.findViewById(id), "mRenderNode"), "endAllAnimators");
        idle(100);
        for (int id : MENU) assertEquals(visibility, activity.findViewById(id).getVisibility());
    }

    private static void menu(HomeActivity activity, int button) {
        // Opens the menu only when the button is hidden, since another settings click would close
        // it.
        if (activity.findViewById(button).getVisibility() != View.VISIBLE) settings(activity, View.VISIBLE);
        activity.findViewById(button).performClick();
        idle(100);
    }
}
