/*
 * Checks the player activity: the playlist it builds for a video, its play, pause, next and
 * previous controls, the related list's thumbnails and hearts, the fullscreen toggle, the subtitle
 * list and interstitial ads. Each test waits for the app's data, opens the player with a video id
 * in the intent and reads the ExoPlayer and track selector from its fields by reflection.
 * Playlists are compared by a URI path segment of each item, and text tracks by the language of
 * the text renderer's selection.
 */
package com.ixralor.tenaliramanstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.ixralor.tenaliramanstories.activity.PlayerActivity;
import com.ixralor.tenaliramanstories.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PlayerTest extends AppTest {

    @Test
    public void playerPlaysTheVideoThenItsCategoryWithControlsHeartsAndPanels() {
        waitForData();
        PlayerActivity activity = open("tamil102");
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "player");
        waitFor("the chosen video playing", player::isPlaying);
        // The opened video comes first, then the rest of its category: ta-102, then 101, 103, ab7,
        // 105 and 106.
        assertEquals(Arrays.asList("ta-102", "ta-101", "ta-103", "ta-ab7", "ta-105", "ta-106"), videos(player));
        assertEquals(0, player.getCurrentWindowIndex());
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        // Under repeat-all, when the first item ends, playback moves on to index 1 and keeps
        // playing.
        waitFor("the next video of the category", () -> player.getCurrentWindowIndex() == 1 && player.isPlaying());

        View play = activity.findViewById(R.id.exo_play), pause = activity.findViewById(R.id.exo_pause);
        pause.performClick();
        assertFalse(player.getPlayWhenReady());
        // Pause hides itself and shows play, and play does the reverse.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(play.getVisibility(), pause.getVisibility()));
        play.performClick();
        assertTrue(player.getPlayWhenReady());
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(play.getVisibility(), pause.getVisibility()));
        waitFor("playing", player::isPlaying);
        // A click on the controller's root also toggles playWhenReady; while paused, the player
        // still reaches STATE_READY.
        activity.findViewById(R.id.controllerRoot).performClick();
        assertFalse(player.getPlayWhenReady());
        waitFor("ready while paused", () -> player.getPlaybackState() == Player.STATE_READY);
        activity.findViewById(R.id.controllerRoot).performClick();
        assertTrue(player.getPlayWhenReady());
        pause.performClick();

        // From index 1, next goes to 2. Three previous clicks then go to 1, then 0, then wrap to
        // 5, the last of the six items.
        activity.findViewById(R.id.exo_next).performClick();
        assertEquals(2, player.getCurrentWindowIndex());
        activity.findViewById(R.id.exo_prev).performClick();
        activity.findViewById(R.id.exo_prev).performClick();
        activity.findViewById(R.id.exo_prev).performClick();
        assertEquals(5, player.getCurrentWindowIndex());

        RecyclerView related = activity.findViewById(R.id.recyclerView);
        // Row 2 of the related list holds tamilab7; its thumbnail jumps to that item in the
        // playlist and resumes playing.
        row(related, 2).findViewById(R.id.videoThumbnail).performClick();
        assertEquals("ta-ab7", videos(player).get(player.getCurrentWindowIndex()));
        assertTrue(player.getPlayWhenReady());
        // Row 1 holds tamil103. Turning its heart on and then off is stored, but the playlist
        // stays at six items.
        row(related, 1).findViewById(R.id.favButton).performClick();
        waitFor("the heart stored", () -> read(realm -> video(realm, "tamil103").isFavourite()));
        idle(200);
        row(related, 1).findViewById(R.id.favButton).performClick();
        waitFor("the heart cleared", () -> read(realm -> !video(realm, "tamil103").isFavourite()));
        idle(200);
        assertEquals(6, player.getMediaItemCount());

        View fullScreen = activity.findViewById(R.id.exo_fullscreen);
        fullScreen.performClick();
        // Fullscreen hides v1, v2, previous, next and the related list together; the second click
        // shows them all again.
        assertEquals(Arrays.asList(View.GONE), panels(activity));
        fullScreen.performClick();
        assertEquals(Arrays.asList(View.VISIBLE), panels(activity));
        fullScreen.performClick();
        // The back button in fullscreen restores the panels without finishing the activity; only
        // the activity's back then finishes it.
        activity.findViewById(R.id.back).performClick();
        assertEquals(Arrays.asList(View.VISIBLE), panels(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subtitleListOffersOffAndEachRenditionAndAPickSelectsItsLanguage() {
        waitForData();
        PlayerActivity activity = open("tamil101");
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "player");
        View button = activity.findViewById(R.id.exo_subtitle);
        waitFor("the subtitle button", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        RecyclerView list = activity.findViewById(R.id.subtitleRecycler);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(radio(list, i).getText().toString());
        // Off comes first, then one row per text rendition of this video. Off starts checked and
        // no text track is selected.
        assertEquals(Arrays.asList("Off", "English", "Tamil"), rows);
        assertTrue(radio(list, 0).isChecked());
        assertEquals(null, text(player));

        radio(list, 2).performClick();
        assertEquals(View.GONE, list.getVisibility());
        DefaultTrackSelector selector = ReflectionHelpers.getField(activity, "trackSelector");
        // Picking Tamil closes the list and makes "ta" the selector's only preferred text
        // language, after which the Tamil track is selected.
        assertEquals(Arrays.asList("ta"), selector.getParameters().preferredTextLanguages);
        waitFor("the Tamil text track", () -> "ta".equals(text(player)));
    }

    @Test
    public void offRowTurnsTextOffAfterAPickEvenWithSystemCaptionsOn() {
        CaptioningManager captions = (CaptioningManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAPTIONING_SERVICE);
        // With system captions on in Tamil, the player selects the Tamil track before any pick.
        shadowOf(captions).setEnabled(true);
        shadowOf(captions).setLocale(new Locale("ta"));
        waitForData();
        PlayerActivity activity = open("tamil101");
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "player");
        waitFor("the system's caption language", () -> "ta".equals(text(player)));
        View button = activity.findViewById(R.id.exo_subtitle);
        RecyclerView list = activity.findViewById(R.id.subtitleRecycler);
        button.performClick();
        radio(list, 1).performClick();
        waitFor("the English text track", () -> "en".equals(text(player)));
        button.performClick();
        // Off must turn text off even though the system captions would choose Tamil, and its radio
        // must be the only one checked.
        radio(list, 0).performClick();
        waitFor("no text track", () -> text(player) == null);
        assertTrue(radio(list, 0).isChecked());
        assertFalse(radio(list, 1).isChecked());
    }

    @Test
    public void idsMatchRegardlessOfCase() {
        waitForData();
        // The uppercase id still finds tamilab7, which then leads the playlist ahead of the other
        // tamil videos.
        PlayerActivity activity = open("TAMILAB7");
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "player");
        assertEquals(Arrays.asList("ta-ab7", "ta-101", "ta-102", "ta-103", "ta-105", "ta-106"), videos(player));
    }

    @Test
    public void everyThirdNavigationShowsAnInterstitialOnlyWithAdsOn() {
        waitForData();
        // Constants.CLICKS was reset to 0 before the test, so navigation counting starts fresh.
        ActivityController<PlayerActivity> controller = start("tamil101");
        PlayerActivity activity = controller.get();
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "player");
        // Pausing first keeps playback from advancing on its own during the clicks that follow.
        activity.findViewById(R.id.exo_pause).performClick();
        activity.findViewById(R.id.exo_next).performClick();
        idle(100);
        assertEquals(0, interstitials());
        activity.findViewById(R.id.exo_prev).performClick();
        idle(100);
        // Next showed no interstitial; previous brings the first one.
        assertEquals(1, interstitials());
        // The thumbnail resumes play and the next click adds no interstitial. The auto-advance
        // that follows shows the second one and lands on index 3.
        row(activity.findViewById(R.id.recyclerView), 0).findViewById(R.id.videoThumbnail).performClick();
        activity.findViewById(R.id.exo_next).performClick();
        idle(100);
        assertEquals(1, interstitials());
        waitFor("an auto-advance's interstitial", () -> interstitials() == 2);
        assertEquals(3, player.getCurrentWindowIndex());
        // Destroying the activity leaves the player idle.
        controller.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());

        // A monthly subscription stored under ads_pref turns interstitials off: the same
        // navigations in a new player leave the count at 2.
        RuntimeEnvironment.getApplication().getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE)
                .edit().putString("ads_pref", Constants.SKU_MONTH_1).commit();
        PlayerActivity noAds = open("tamil101");
        noAds.findViewById(R.id.exo_pause).performClick();
        noAds.findViewById(R.id.exo_next).performClick();
        noAds.findViewById(R.id.exo_prev).performClick();
        row(noAds.findViewById(R.id.recyclerView), 0).findViewById(R.id.videoThumbnail).performClick();
        idle(500);
        assertEquals(2, interstitials());
    }

    private static ActivityController<PlayerActivity> start(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra(Constants.INTENT_ID, id);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    private static PlayerActivity open(String id) {
        return start(id).get();
    }

    private static List<String> videos(SimpleExoPlayer player) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < player.getMediaItemCount(); i++)
            names.add(player.getMediaItemAt(i).playbackProperties.uri.getPathSegments().get(1));
        return names;
    }

    private static String text(SimpleExoPlayer player) {
        for (int r = 0; r < player.getRendererCount(); r++) {
            TrackSelection selection = player.getCurrentTrackSelections().get(r);
            // Returns the language of the first selected format on a text renderer, such as "ta";
            // returns null when no text renderer has a selection.
            if (player.getRendererType(r) == C.TRACK_TYPE_TEXT && selection != null) return selection.getFormat(0).language;
        }
        return null;
    }

    private static List<Integer> panels(PlayerActivity activity) {
        List<Integer> states = new ArrayList<>();
        for (int id : new int[]{R.id.v1, R.id.v2, R.id.exo_prev, R.id.exo_next, R.id.recyclerView}) {
            int state = activity.findViewById(id).getVisibility();
            // Keeps each distinct visibility once, in order, so a one-element list means all five
            // views share it.
            if (!states.contains(state)) states.add(state);
        }
        return states;
    }

    private static View row(RecyclerView recycler, int position) {
        // Measures and lays out at a fixed 2000 by 400, so the holder for the position is bound
        // without idling the looper.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 2000, 400);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RadioButton radio(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.radioButton);
    }

    private static long interstitials() {
        // Counts exact "interstitial shown" messages under the "Ads" tag across the whole test.
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals("interstitial shown")).count();
    }
}
