/*
 * Checks how the home screen shows ads and how a subscription bought in the store dialog turns
 * them off. Each test waits for the app's data, starts the home activity, drives it with clicks
 * and idling, and reads the result from view visibility, adapter view types, messages logged under
 * the tag "Ads", the stored subscription preference and the test store's purchases. The helpers at
 * the end open the no-ads and store dialogs, mark favourites in Realm, open a category and spell a
 * list's row types as a string of 0s and 1s.
 */
package com.ixralor.tenaliramanstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.TestStore;
import com.ixralor.tenaliramanstories.activity.HomeActivity;
import com.ixralor.tenaliramanstories.model.RealmBanner;
import com.ixralor.tenaliramanstories.model.RealmCategory;
import com.ixralor.tenaliramanstories.model.RealmVideo;

import io.realm.RealmResults;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class AdsAndBillingTest extends AppTest {

    @Test
    public void noAdsButtonGatesTheStoreWhosePurchaseEndsAds() throws Exception {
        // Each row holds product id, title and price, in the order week, month, six months, year.
        String[][] subs = {{"sub_1week", "Weekly", "$1"}, {"sub_1month", "Monthly", "$3"},
                {"sub_6month", "Half-yearly", "$15"}, {"sub_1year", "Yearly", "$25"}};
        // Added in reverse, so the title and price checks below show that the store dialog orders
        // its rows itself rather than taking the store's order.
        for (int i = 3; i >= 0; i--)
            TestStore.products.add(new SkuDetails("{\"productId\":\"" + subs[i][0] + "\",\"title\":\""
                    + subs[i][1] + " (Tenali Raman Stories)\",\"price\":\"" + subs[i][2] + "\"}"));
        HomeActivity a = home();
        View banner = a.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        a.findViewById(R.id.settings).performClick();
        Dialog gate = noads(a);
        // A short click on the gate's image button opens nothing: the same dialog stays latest and
        // showing. Only a long click opens the store, as the store helper does.
        gate.findViewById(R.id.imageButton).performClick();
        idle(200);
        assertSame(gate, ShadowDialog.getLatestDialog());
        assertTrue(gate.isShowing());

        Dialog store = store(a);
        int[] titles = {R.id.title1, R.id.title2, R.id.title3, R.id.title4};
        int[] prices = {R.id.price1, R.id.price2, R.id.price3, R.id.price4};
        for (int i = 0; i < 4; i++) {
            // A stored title such as "Weekly (Tenali Raman Stories)" must show as "Weekly"; trim
            // allows for spaces around it.
            assertEquals(subs[i][1], text(store, titles[i]).trim());
            assertEquals(subs[i][2], text(store, prices[i]));
        }
        // No next purchase is set, so this buy closes the store without a new dialog, stores no
        // subscription and records no purchase.
        store.findViewById(R.id.store1).performClick();
        idle(200);
        assertFalse(store.isShowing());
        assertSame(store, ShadowDialog.getLatestDialog());
        assertEquals("", adsPref(a));
        assertTrue(TestStore.purchases.isEmpty());

        // With a purchase of state 0 queued, the monthly buy succeeds: the preference becomes "1
        // Month", the purchase is acknowledged, the banner turns invisible and the success popup
        // shows.
        TestStore.nextPurchase = purchase("sub_1month", 0);
        store(a).findViewById(R.id.store2).performClick();
        idle(200);
        assertEquals("1 Month", adsPref(a));
        assertTrue(TestStore.purchases.get(0).isAcknowledged());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertImage(a, ShadowDialog.getLatestDialog(), R.drawable.ic_popup_subscription_success);

        // Once a subscription is stored, the no-ads button shows the premium popup instead of the
        // gate.
        assertImage(a, noads(a), R.drawable.ic_popup_premium);
    }

    @Test
    public void homeShowsTheBannerAndListsANativeAdWhichInnerScreensHide() {
        HomeActivity a = home();
        View banner = a.findViewById(R.id.adView);
        waitFor("the banner ad", () -> banner.getVisibility() == View.VISIBLE && "Test Ad".equals(banner.getContentDescription()));

        openCategory(a, "tamil");
        // The six tamil videos give "0000100": four videos, the ad slot at row 4, then two videos.
        // The banner is gone on this inner screen.
        waitFor("the ad slot", () -> types(a).equals("0000100"));
        assertEquals(View.GONE, banner.getVisibility());
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertEquals("Test Ad", ((TextView) row(list, 4).findViewById(R.id.ad_headline)).getText().toString());
        // The adapter holds five native ads although only one slot is shown.
        assertEquals(5, ((List<?>) ReflectionHelpers.getField(list.getAdapter(), "nativeAds")).size());

        // Exit returns home, where the banner shows again; favourites is another inner screen and
        // hides it.
        a.findViewById(R.id.exit).performClick();
        idle(200);
        assertEquals(View.VISIBLE, banner.getVisibility());
        a.findViewById(R.id.favourite).performClick();
        idle(200);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void adSlotsGoAtEveryNativeAdCountIndexCountedBeforeInsertion() {
        HomeActivity a = home();
        favourites("tamil101", "tamil102", "tamil103", "tamilab7");
        a.findViewById(R.id.favourite).performClick();
        waitFor("four favourites", () -> types(a).equals("0000"));
        idle(500);
        assertEquals("0000", types(a));
        assertFalse(delivered("native ad delivered"));

        // Nine favourites give slots at rows 4 and 10 (rows 0-3 videos, 4 ad, 5-9 videos, 10 ad).
        // Unhearting row 0 leaves eight videos, with a slot at row 4 only.
        favourites("tamil105", "tamil106", "english301", "english302", "english303");
        waitFor("nine favourites with two ad slots", () -> types(a).equals("00001000010"));
        row(a.findViewById(R.id.recyclerView), 0).findViewById(R.id.favButton).performClick();
        waitFor("eight favourites with one ad slot", () -> types(a).equals("000010000"));

        a.findViewById(R.id.exit).performClick();
        idle(200);
        openCategory(a, "tamil");
        waitFor("the video list's ad slot", () -> types(a).equals("0000100"));
        // Row 5, just after the slot, is tamil105. Unhearting it from the video list stores the
        // change but leaves the rows at "0000100".
        row(a.findViewById(R.id.recyclerView), 5).findViewById(R.id.favButton).performClick();
        waitFor("the heart", () -> read(realm -> !video(realm, "tamil105").isFavourite()));
        idle(500);
        assertEquals("0000100", types(a));
    }

    @Test
    public void adsStayOffWithASubscriptionOrWhenTheBannerRowSaysSo() throws Exception {
        waitForData();
        favourites("tamil101", "tamil102", "tamil103", "tamilab7", "tamil105", "tamil106");
        // The first pass turns ads off only through the banner row keyed by the app id, with
        // showAd "false". The second pass sets the row to "true" and adds a weekly purchase, which
        // turns ads off instead.
        for (String showAd : new String[]{"false", "true"}) {
            write(realm -> {
                RealmBanner row = realm.where(RealmBanner.class).equalTo("bannerName", BuildConfig.APPLICATION_ID).findFirst();
                row.setShowAd(showAd);
                realm.insertOrUpdate(row);
            });
            if (showAd.equals("true"))
                TestStore.purchases.add(purchase("sub_1week", 0));
            HomeActivity a = startHome().get();
            idle(500);
            // Only the subscription pass stores a preference ("1 Week"). Either way the banner
            // stays invisible, and both the category list and the favourites list show six rows
            // with no slot.
            assertEquals(showAd.equals("true") ? "1 Week" : "", adsPref(a));
            assertEquals(View.INVISIBLE, a.findViewById(R.id.adView).getVisibility());
            openCategory(a, "tamil");
            assertSixVideosWithoutAds(a);
            a.findViewById(R.id.favourite).performClick();
            assertSixVideosWithoutAds(a);
        }
    }

    @Test
    public void storedSubscriptionIsClearedOnResumeOnlyWithoutAnActivePurchase() throws Exception {
        // A purchase of state 0 counts as active: on resume the preference becomes "6 Months", the
        // purchase is acknowledged and the banner is invisible.
        Purchase owned = purchase("sub_6month", 0);
        TestStore.purchases.add(owned);
        waitForData();
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity a = controller.get();
        View banner = a.findViewById(R.id.adView);
        controller.pause().resume();
        idle(200);
        assertEquals("6 Months", adsPref(a));
        assertTrue(owned.isAcknowledged());
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // The same product with state 4 counts as no active purchase, so the next resume clears
        // the preference and shows the banner again.
        TestStore.purchases.set(0, purchase("sub_6month", 4));
        controller.pause().resume();
        idle(200);
        assertEquals("", adsPref(a));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    private static void assertSixVideosWithoutAds(HomeActivity a) {
        // rows counts adapter items, so the list must hold six videos before the idle gives any ad
        // time to arrive.
        waitFor("six videos", () -> rows(a.findViewById(R.id.recyclerView)) >= 6);
        idle(500);
        assertEquals("000000", types(a));
        assertFalse(delivered("ad delivered"));
    }

    private static HomeActivity home() {
        waitForData();
        return startHome().get();
    }

    private static Purchase purchase(String sku, int state) throws Exception {
        // The billing library parses this JSON; the token is "t" plus the product id and the
        // signature is empty.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"t" + sku + "\"}", "");
    }

    private static Dialog noads(HomeActivity a) {
        a.findViewById(R.id.noads).performClick();
        idle(200);
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog store(HomeActivity a) {
        noads(a).findViewById(R.id.imageButton).performLongClick();
        idle(200);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertImage(Context context, Dialog dialog, int drawable) {
        assertTrue(dialog.isShowing());
        // Drawables loaded from one resource share a ConstantState, so sameness shows which image
        // the popup's background came from.
        assertSame(context.getDrawable(drawable).getConstantState(),
                dialog.findViewById(R.id.imageView).getBackground().getConstantState());
    }

    private static boolean delivered(String ad) {
        return ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.contains(ad));
    }

    private static String adsPref(HomeActivity a) {
        // The preferences file is named after the package; an absent key reads as "", which these
        // tests take to mean no subscription.
        return a.getSharedPreferences(a.getPackageName(), Context.MODE_PRIVATE).getString(a.getString(R.string.ads_pref), "");
    }

    private static void favourites(String... ids) {
        // All ids change in one transaction, so the app sees the new favourites together.
        write(realm -> {
            for (String id : ids) {
                RealmVideo video = video(realm, id);
                video.setFavourite(true);
                realm.insertOrUpdate(video);
            }
        });
    }

    private static void openCategory(HomeActivity a, String name) {
        RecyclerView categories = a.findViewById(R.id.categoryRecycler);
        // Reads the adapter's category results by reflection and walks them until the name
        // matches; row positions follow that order.
        RealmResults<RealmCategory> results = ReflectionHelpers.getField(categories.getAdapter(), "categories");
        int i = 0;
        while (!results.get(i).getCategoryName().equals(name))
            i++;
        row(categories, i).findViewById(R.id.videoThumbnail).performClick();
        idle(200);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling lets the view holder for an off-screen position be created and
        // bound.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view type of each row of the shown video list: 0 a video, 1 an ad slot. */
    private static String types(HomeActivity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        StringBuilder types = new StringBuilder();
        // Counts through the adapter, so rows that are not laid out count too.
        for (int i = 0; i < rows(list); i++)
            types.append(list.getAdapter().getItemViewType(i));
        return types.toString();
    }
}
