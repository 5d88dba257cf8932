package com.ixralor.tenaliramanstories;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.TestStore;
import com.ixralor.tenaliramanstories.activity.HomeActivity;
import com.ixralor.tenaliramanstories.model.RealmAbout;
import com.ixralor.tenaliramanstories.model.RealmBanner;
import com.ixralor.tenaliramanstories.model.RealmVideo;
import com.ixralor.tenaliramanstories.util.Constants;
import com.ixralor.tenaliramanstories.util.FetchWorkMultiLanguage;

import io.realm.Realm;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import standin.StoryServer;

/**
 * The host's part for every test: the stand-in server with the sample data (started before the
 * app, whose refresh reads the server setting), MediaPlayer media info, an empty store account, and
 * waiting while the app's main looper runs on a fake clock.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before any app starts, because the app's refresh reads the server setting when it
        // starts.
        StoryServer.start();
    }

    @Before
    public void setUpHost() {
        // Every source gets a 100 ms duration and no preparation delay, so the shadow player can
        // prepare anything.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        TestStore.reset();
        // The click counter is static, so it is reset to keep an earlier test from shifting when
        // interstitials appear.
        Constants.CLICKS = 0;
    }

    /** Runs the main looper for the given time of the app's clock, letting other threads work. */
    static void idle(long millis) {
        // The app clock moves in 50 ms steps, so 120 ms runs three steps (150 ms). The short real
        // sleeps let worker and Realm threads progress.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
    }

    /** Idles until the condition holds; fails after 30 s of real time. */
    static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is real time; each pass moves the app clock by 50 ms regardless.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads the stored data through a Realm of its own. */
    static <T> T read(Function<Realm, T> query) {
        // The Realm closes on return, so the query must return a plain value, not a managed Realm
        // object.
        try (Realm realm = Realm.getDefaultInstance()) {
            return query.apply(realm);
        }
    }

    static void write(Realm.Transaction transaction) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // The transaction commits when the lambda returns normally; if it throws, nothing is
            // stored.
            realm.executeTransaction(transaction);
        }
    }

    static RealmVideo video(Realm realm, String id) {
        return realm.where(RealmVideo.class).equalTo(Constants.ID, id).findFirst();
    }

    /**
     * Waits until the refresh started with the app has stored the about row, banner and videos, and
     * no refresh is left running (one of an earlier test would store into this test's Realm).
     */
    static void waitForData() {
        // Both parts must hold: every refresh has finished, and a row from each language is
        // stored.
        waitFor("the app's refresh", () -> refreshes().stream().allMatch(info -> info.getState().isFinished())
                && read(realm -> realm.where(RealmAbout.class).findFirst() != null
                && realm.where(RealmBanner.class).findFirst() != null && video(realm, "tamil106") != null
                && video(realm, "english303") != null && video(realm, "hindi402") != null
                && video(realm, "malayalam502") != null));
    }

    private static List<WorkInfo> refreshes() {
        // WorkManager tags each request with its worker's class name, which finds the app's
        // refreshes without their ids.
        return get(WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(FetchWorkMultiLanguage.class.getName()));
    }

    /** Enqueues a worker as the app does and waits until WorkManager has run it. */
    static void runWorker(Class<? extends ListenableWorker> worker) {
        waitForSuccess(enqueue(worker));
    }

    static UUID enqueue(Class<? extends ListenableWorker> worker) {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(worker);
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(request);
        return request.getId();
    }

    static void waitForSuccess(UUID work) {
        // Only success ends the wait, so a failed worker shows up as a 30 s timeout.
        waitFor("the worker", () -> state(work) == WorkInfo.State.SUCCEEDED);
    }

    static WorkInfo.State state(UUID work) {
        return get(WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfoById(work)).getState();
    }

    private static <T> T get(Future<T> future) {
        try {
            return future.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher activity and waits until the splash has ended and categories show. */
    static ActivityController<HomeActivity> startHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // The sample data has four categories, so four rows means the home screen has loaded.
        waitFor("the home screen", () -> activity.findViewById(R.id.parent).getVisibility() == View.VISIBLE
                && rows(activity.findViewById(R.id.categoryRecycler)) == 4);
        return controller;
    }

    static int rows(View recycler) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) recycler).getAdapter();
        // 0 until an adapter is attached.
        return adapter == null ? 0 : adapter.getItemCount();
    }
}
