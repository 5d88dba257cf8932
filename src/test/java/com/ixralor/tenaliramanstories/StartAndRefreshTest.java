/*
 * Checks the app's start and its background data refresh under Robolectric, using helpers
 * inherited from AppTest. One test launches HomeActivity and follows it from the splash to the
 * home screen. The other three wait for the first data load, then read or change the Realm store
 * inside read and write blocks. The refresh tests make rows due by moving their next refresh time
 * into the past, run a fetch worker, and check which rows were replaced and that favourite flags
 * survive. The expected ids, titles and names are fixed sample data.
 */
package com.ixralor.tenaliramanstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.work.WorkInfo;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.MobileAds;
import com.ixralor.tenaliramanstories.activity.HomeActivity;
import com.ixralor.tenaliramanstories.model.RealmAbout;
import com.ixralor.tenaliramanstories.model.RealmBanner;
import com.ixralor.tenaliramanstories.model.RealmCategory;
import com.ixralor.tenaliramanstories.model.RealmVideo;
import com.ixralor.tenaliramanstories.util.FetchWork;
import com.ixralor.tenaliramanstories.util.FetchWorkMultiLanguage;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.UUID;

public class StartAndRefreshTest extends AppTest {

    @Test
    public void startPlaysTheSplashThenShowsHomeWithTheBannerTitle() {
        // setup() takes the activity through create, start and resume, so these checks see the
        // screen as it is right after launch, before the splash has run.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View parent = activity.findViewById(R.id.parent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.root).getVisibility());
        assertEquals(View.INVISIBLE, parent.getVisibility());
        assertTrue(((SimpleDraweeView) activity.findViewById(R.id.animation)).hasController());
        // Expects the ad request configuration to be child-directed by the end of startup, judged
        // by the text of its toString.
        assertTrue(MobileAds.getRequestConfiguration().toString().contains("childDirected=1"));

        // The home screen counts as shown once parent becomes visible; by then the splash root
        // must be hidden again.
        waitFor("the splash to end", () -> parent.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.root).getVisibility());
        assertNotNull(parent.getBackground());
        SimpleDraweeView title = activity.findViewById(R.id.title);
        waitFor("the banner's title image", title::hasController);
    }

    @Test
    public void multiLanguageRefreshStoresEachLanguageAsOneCategory() {
        waitForData();
        read(realm -> {
            for (String lang : new String[]{"tamil5", "english6", "hindi3", "malayalam3"}) {
                RealmCategory category = realm.where(RealmCategory.class).equalTo("cid", lang).findFirst();
                // Category ids are a language plus a number, while names drop the digits: for
                // example, "english6" must be named "english".
                assertEquals(lang.replaceAll("\\d", ""), category.getCategoryName());
            }
            // Only each language's category is fetched, and video ids carry the language.
            assertEquals("tamil", video(realm, "tamilab7").getVideoCategory());
            assertEquals(null, video(realm, "tamil201"));
            assertEquals(null, realm.where(RealmCategory.class).equalTo("cid", "tamil7").findFirst());
            // The banner row is looked up by the app's own application id.
            assertEquals("true", realm.where(RealmBanner.class).equalTo("bannerName", BuildConfig.APPLICATION_ID).findFirst().getShowAd());
            assertEquals("Sample team", realm.where(RealmAbout.class).findFirst().getDevelopedBy());
            return null;
        });
    }

    @Test
    public void refreshSkipsFreshDataAndKeepsFavourites() {
        waitForData();
        // Tamil was fetched over a day ago and holds a favourite; English was fetched an hour ago.
        write(realm -> {
            RealmVideo first = video(realm, "tamil101");
            // Moving the time one millisecond into the past makes this row due at once.
            first.setNextRefreshTime(System.currentTimeMillis() - 1);
            realm.insertOrUpdate(first);
            RealmVideo tamil = video(realm, "tamilab7");
            tamil.setVideoTitle("old");
            tamil.setFavourite(true);
            realm.insertOrUpdate(tamil);
            RealmVideo english = video(realm, "english301");
            english.setVideoTitle("kept");
            // 23 * 3600000 ms is 23 hours ahead, so English is not yet due and its edited title
            // must survive.
            english.setNextRefreshTime(System.currentTimeMillis() + 23 * 3600000L);
            realm.insertOrUpdate(english);
        });
        // While the store is busy nothing fetched can be stored, so the work must not succeed yet.
        UUID[] work = new UUID[1];
        write(realm -> {
            work[0] = enqueue(FetchWorkMultiLanguage.class);
            // Holding the write block open for 2000 ms of idling keeps the worker from committing
            // its results.
            idle(2000);
            assertNotEquals(WorkInfo.State.SUCCEEDED, state(work[0]));
        });
        // The block has closed, so the worker can now finish.
        waitForSuccess(work[0]);
        read(realm -> {
            // The server title replaces "old", but the favourite flag set above is kept.
            assertEquals("Tamil sample story 4", video(realm, "tamilab7").getVideoTitle());
            assertTrue(video(realm, "tamilab7").isFavourite());
            assertEquals("kept", video(realm, "english301").getVideoTitle());
            return null;
        });
    }

    @Test
    public void singleLanguageRefreshStoresServerCategoriesAndKeepsFavourites() {
        waitForData();
        // Everything stored is older than a day, so FetchWork fetches all four kinds.
        write(realm -> {
            // RealmCategory is not aged here.
            for (Class<? extends io.realm.RealmObject> type : new Class[]{RealmVideo.class, RealmAbout.class, RealmBanner.class}) {
                io.realm.RealmObject row = realm.where(type).findFirst();
                stale(row);
                realm.insertOrUpdate(row);
            }
        });
        runWorker(FetchWork.class);
        // In single-language data, ids carry no language prefix ("106", cid "7").
        assertTrue(read(realm -> video(realm, "106") != null && realm.where(RealmCategory.class).equalTo("cid", "7").findFirst() != null));
        write(realm -> {
            RealmVideo video = video(realm, "ab7");
            video.setFavourite(true);
            // Resetting the refresh time to 0 makes this video due again for the second run.
            video.setNextRefreshTime(0);
            realm.insertOrUpdate(video);
        });
        runWorker(FetchWork.class);
        read(realm -> {
            assertEquals("Sample category 7", realm.where(RealmCategory.class).equalTo("cid", "7").findFirst().getCategoryName());
            assertEquals("Sample category 5", video(realm, "ab7").getVideoCategory());
            assertTrue(video(realm, "ab7").isFavourite());
            // A favourite stays on its own row and is not copied to other videos.
            assertFalse(video(realm, "101").isFavourite());
            return null;
        });
    }

    /**
     * The three types share no setter, so each is matched by instanceof; any other row type is
     * left unchanged.
     */
    private static void stale(Object row) {
        if (row instanceof RealmVideo) ((RealmVideo) row).setNextRefreshTime(0);
        if (row instanceof RealmAbout) ((RealmAbout) row).setNextRefreshTime(0);
        if (row instanceof RealmBanner) ((RealmBanner) row).setNextRefreshTime(0);
    }
}
