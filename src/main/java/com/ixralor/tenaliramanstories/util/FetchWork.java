/*
 * Refreshes the locally cached categories, about info, videos and banners from one server folder
 * as a WorkManager background task. doWork checks the first stored row of each Realm table and
 * enqueues a Retrofit call only for tables that are empty or past their refresh time. Each
 * callback writes the reply into Realm, one item per transaction, and stamps a new refresh time.
 * The nested Requests helper counts those calls with a Phaser, so doWork blocks until every
 * callback has run and returns retry if any failed.
 */
package com.ixralor.tenaliramanstories.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixralor.tenaliramanstories.model.About;
import com.ixralor.tenaliramanstories.model.AboutRetrofit;
import com.ixralor.tenaliramanstories.model.Banner;
import com.ixralor.tenaliramanstories.model.BannerRetrofit;
import com.ixralor.tenaliramanstories.model.Category;
import com.ixralor.tenaliramanstories.model.CategoryRetrofit;
import com.ixralor.tenaliramanstories.model.RealmAbout;
import com.ixralor.tenaliramanstories.model.RealmBanner;
import com.ixralor.tenaliramanstories.model.RealmCategory;
import com.ixralor.tenaliramanstories.model.RealmVideo;
import com.ixralor.tenaliramanstories.model.Video;
import com.ixralor.tenaliramanstories.model.VideoRetrofit;

import io.realm.Case;
import io.realm.Realm;

import java.util.List;
import java.util.concurrent.Phaser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FetchWork extends Worker {
    private static final String TAG = FetchWork.class.getCanonicalName();

    /**
     * Set in doWork before any fetch method runs; the fetch methods depend on that order.
     */
    private Interfaces.APIService apiService;
    /**
     * One tracker per worker run; all four fetch methods wrap their callbacks with it, and doWork
     * reads its result last.
     */
    private final Requests requests = new Requests();

    /**
     * WorkManager creates the worker through this constructor; it does no work itself.
     */
    public FetchWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Relative paths from Constants resolve against BASE_URL, e.g. CATEGORY_LINK becomes
        // BASE_URL + "api.php?cat_list".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiService = retrofit.create(Interfaces.APIService.class);

        //checking whether data need to be refreshed or not
        try (Realm realm = Realm.getDefaultInstance()) {

            //for category
            RealmCategory realmCategory = realm.where(RealmCategory.class).findFirst();
            // Only the first row found is checked, so it stands for the whole table; a stamp below
            // the current time in milliseconds means the 24-hour window set by the callbacks has
            // passed.
            if (realmCategory == null || realmCategory.getNextRefreshTime() < System.currentTimeMillis()) {

                //refresh needs to be made to show latest data from server
                fetchCategories();
            }


            //for about
            RealmAbout realmAbout = realm.where(RealmAbout.class).findFirst();
            if (realmAbout == null || realmAbout.getNextRefreshTime() < System.currentTimeMillis()) {

                //refresh needs to be made to show latest data from server
                fetchAbout();
            }


            //for all videos
            RealmVideo realmVideo = realm.where(RealmVideo.class).findFirst();
            if (realmVideo == null || realmVideo.getNextRefreshTime() < System.currentTimeMillis()) {

                //refresh needs to be made to show latest data from server
                fetchVideos();
            }


            //for banner
            RealmBanner realmBanner = realm.where(RealmBanner.class).findFirst();
            if (realmBanner == null || realmBanner.getNextRefreshTime() < System.currentTimeMillis()) {

                //refresh needs to be made to show latest data from server
                fetchBanner();
            }
        }

        // Waits for the enqueued calls, so that WorkManager retries the work if a fetch failed.
        return requests.result();
    }

    private void fetchCategories() {
        // track is evaluated before enqueue, so the Phaser party is registered before the callback
        // can arrive.
        apiService.getCategory().enqueue(requests.track(new Callback<CategoryRetrofit>() {
            @Override
            public void onResponse(Call<CategoryRetrofit> call, Response<CategoryRetrofit> response) {
                // On Android, Retrofit delivers these callbacks on the main thread, and the Realm
                // configuration in MyApplication allows writes there.
                if (response.isSuccessful() && response.code() == 200) {
                    // If the body or its list is null, this throws and Requests records the call
                    // as failed.
                    List<Category> response_categories = response.body().getCategory();

                    for (Category category : response_categories) {
                        // Each item opens its own Realm and transaction, so items written before a
                        // failure stay stored.
                        try (Realm realm = Realm.getDefaultInstance()) {
                            realm.executeTransaction(realm1 -> {
                                RealmCategory realmCategory = new RealmCategory();
                                realmCategory.setCid(category.getCatId());
                                realmCategory.setCategoryName(category.getCatName());
                                realmCategory.setCategoryImage(category.getCatImage());
                                realmCategory.setCategoryImageThumbnail(category.getCatImageThumbnail());
                                // 86400000 ms is 24 hours (24 × 60 × 60 × 1000), so doWork
                                // refetches this table after a day.
                                realmCategory.setNextRefreshTime(System.currentTimeMillis() + 86400000L);
                                realm.insertOrUpdate(realmCategory);
                            });
                        }
                    }
                }
            }

            // Left empty; the Requests wrapper still marks the run as failed.
            @Override
            public void onFailure(Call<CategoryRetrofit> call, Throwable t) {

            }
        }));
    }

    private void fetchAbout() {
        apiService.getAbout().enqueue(requests.track(new Callback<AboutRetrofit>() {
            @Override
            public void onResponse(Call<AboutRetrofit> call, Response<AboutRetrofit> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    List<About> response_about = response.body().getAbout();

                    for (About about : response_about) {
                        try (Realm realm = Realm.getDefaultInstance()) {
                            realm.executeTransaction(realm1 -> {
                                RealmAbout realmAbout = new RealmAbout();
                                realmAbout.setName(about.getAppName());
                                realmAbout.setContact(about.getAppContact());
                                realmAbout.setMail(about.getAppEmail());
                                realmAbout.setWebsite(about.getAppWebsite());
                                realmAbout.setDescription(about.getAppDescription());
                                realmAbout.setDevelopedBy(about.getAppDevelopedBy());
                                realmAbout.setPrivacyPolicy(about.getAppPrivacyPolicy());
                                realmAbout.setNextRefreshTime(System.currentTimeMillis() + 86400000L);
                                realm.insertOrUpdate(realmAbout);
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AboutRetrofit> call, Throwable t) {

            }
        }));
    }

    /**
     * Unlike the other fetches, this one keeps a per-row user value while refreshing.
     */
    private void fetchVideos() {
        apiService.getVideos().enqueue(requests.track(new Callback<VideoRetrofit>() {
            @Override
            public void onResponse(Call<VideoRetrofit> call, Response<VideoRetrofit> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    List<Video> response_videos = response.body().getVideos();

                    for (Video video : response_videos) {
                        try (Realm realm = Realm.getDefaultInstance()) {
                            realm.executeTransaction(realm1 -> {
                                // Looks up the stored copy by id, ignoring case, before it is
                                // replaced.
                                RealmVideo realmVideoExisting = realm1.where(RealmVideo.class).equalTo(Constants.ID, video.getVideoPlayId(), Case.INSENSITIVE).findFirst();
                                // Carries the favourite flag over; without this the new object
                                // would store false and lose it on insertOrUpdate.
                                boolean isFav = (realmVideoExisting != null && realmVideoExisting.isFavourite());

                                RealmVideo realmVideo = new RealmVideo();
                                realmVideo.setVideoTitle(video.getVideoTitle());
                                realmVideo.setVideoCategory(video.getVideoCategory());
                                realmVideo.setVideoImage(video.getVideoImage());
                                realmVideo.setVideoLink(video.getVideoLink());
                                realmVideo.setId(video.getVideoPlayId());
                                realmVideo.setFavourite(isFav);
                                realmVideo.setNextRefreshTime(System.currentTimeMillis() + 86400000L);
                                realm1.insertOrUpdate(realmVideo);
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoRetrofit> call, Throwable t) {

            }
        }));
    }

    /**
     * Copies each banner's id, name, image and ad flag into Realm under the same 24-hour refresh
     * window.
     */
    private void fetchBanner() {
        apiService.getBanner().enqueue(requests.track(new Callback<BannerRetrofit>() {
            @Override
            public void onResponse(Call<BannerRetrofit> call, Response<BannerRetrofit> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    List<Banner> response_banners = response.body().getBanner();

                    for (Banner banner : response_banners) {
                        try (Realm realm = Realm.getDefaultInstance()) {
                            realm.executeTransaction(realm1 -> {
                                RealmBanner realmBanner = new RealmBanner();
                                realmBanner.setId(banner.getBannerid());
                                realmBanner.setBannerName(banner.getBannerName());
                                realmBanner.setBannerImage(banner.getBannerImage());
                                realmBanner.setShowAd(banner.getShowad());
                                realmBanner.setNextRefreshTime(System.currentTimeMillis() + 86400000L);
                                realm.insertOrUpdate(realmBanner);
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BannerRetrofit> call, Throwable t) {

            }
        }));
    }

    /**
     * Counts a worker's requests until their callbacks have run, so that the worker can wait for
     * them and report whether one failed.
     */
    static class Requests {
        /**
         * Starts with one party for the waiting worker and each track adds one, e.g. three fetches
         * give four parties, and the phase advances only when all four have arrived.
         */
        private final Phaser running = new Phaser(1);
        /**
         * Written on callback threads and read on the worker thread, so it is volatile; once true
         * it never resets within this tracker.
         */
        private volatile boolean failed;

        /** A reply other than 200, a failure, or a callback that throws counts as failed. */
        <T> Callback<T> track(Callback<T> callback) {
            running.register();
            // The wrapper calls the given callback first and deregisters in finally, whatever that
            // callback does.
            return new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    // Because stored is assigned after the call, an exception skips the assignment
                    // while finally still deregisters, so the waiting worker is not left blocked.
                    boolean stored = false;
                    try {
                        callback.onResponse(call, response);
                        stored = response.code() == 200;
                    } finally {
                        if (!stored)
                            failed = true;
                        running.arriveAndDeregister();
                    }
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    try {
                        // Runs the caller's onFailure before marking failure, and the finally
                        // block still counts it if that throws.
                        callback.onFailure(call, t);
                    } finally {
                        failed = true;
                        running.arriveAndDeregister();
                    }
                }
            };
        }

        /** Waits for every tracked request; a failed one asks WorkManager to retry the work. */
        Result result() {
            // Arrives as the worker's own party and blocks until every tracked callback has
            // deregistered; with nothing tracked it returns at once. Call it after all track
            // calls, or a later callback goes unwaited.
            running.arriveAndAwaitAdvance();
            // retry makes WorkManager run the whole worker again later, which refetches only
            // tables still empty or stale.
            return failed ? Result.retry() : Result.success();
        }
    }
}
