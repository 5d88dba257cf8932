/*
 * Refreshes the cached about info, banners and per-language videos as a WorkManager task when the
 * app serves several languages. doWork checks freshness in Realm, then each fetch builds a
 * Retrofit client for the server folder it needs and enqueues its call through a
 * FetchWork.Requests tracker. Video replies are stored with the language name prefixed to video
 * and category ids, which is also how doWork finds a row per language on the next run. doWork
 * blocks until all tracked callbacks finish and asks for a retry if any failed.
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
import com.ixralor.tenaliramanstories.model.RealmAbout;
import com.ixralor.tenaliramanstories.model.RealmBanner;
import com.ixralor.tenaliramanstories.model.RealmCategory;
import com.ixralor.tenaliramanstories.model.RealmVideo;
import com.ixralor.tenaliramanstories.model.Video;
import com.ixralor.tenaliramanstories.model.VideoRetrofit;

import io.realm.Case;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FetchWorkMultiLanguage extends Worker {
    private static final String TAG = FetchWorkMultiLanguage.class.getCanonicalName();
    /**
     * Reuses FetchWork's Requests, so counting and retry rules match FetchWork.
     */
    private final FetchWork.Requests requests = new FetchWork.Requests();

    /**
     * WorkManager builds the worker through this two-argument constructor; all work happens in
     * doWork.
     */
    public FetchWorkMultiLanguage(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        //checking whether data need to be refreshed or not
        try (Realm realm = Realm.getDefaultInstance()) {

            //for about
            RealmAbout realmAbout = realm.where(RealmAbout.class).findFirst();
            if (realmAbout == null || realmAbout.getNextRefreshTime() < System.currentTimeMillis()) {

                //refresh needs to be made to show latest data from server
                fetchAbout();
            }


            //for banner
            RealmBanner realmBanner = realm.where(RealmBanner.class).findFirst();
            // Banners use the same first-row freshness check as about info.
            if (realmBanner == null || realmBanner.getNextRefreshTime() < System.currentTimeMillis()) {

                //refresh needs to be made to show latest data from server
                fetchBanner();
            }

            // urls and langs must hold NO_OF_LANG entries each, in matching order, or get(i)
            // throws IndexOutOfBoundsException.
            List<String> urls = new ArrayList<>();
            urls.add(Constants.URL0);
            urls.add(Constants.URL1);
            urls.add(Constants.URL2);
            urls.add(Constants.URL3);

            List<String> langs = new ArrayList<>();
            langs.add(Constants.LANG0);
            langs.add(Constants.LANG1);
            langs.add(Constants.LANG2);
            langs.add(Constants.LANG3);

            //fetching videos of each language
            for (int i = 0; i < Constants.NO_OF_LANG; i++) {
                // Ids are stored as language + play id, e.g. "tamil" + "42" = "tamil42", so a
                // prefix match finds a video of that language, and that first match decides for
                // the whole language.
                RealmVideo realmVideo = realm.where(RealmVideo.class).beginsWith(Constants.ID, langs.get(i)).findFirst();

                // A language with no stored videos, or whose match is past its 24-hour stamp, is
                // fetched; the others are skipped.
                if (realmVideo == null || realmVideo.getNextRefreshTime() < System.currentTimeMillis()) {
                    //refresh needs to be made to show latest data from server
                    fetchVideos(langs.get(i), urls.get(i), i);
                }
            }
        }

        // Waits for the enqueued calls, so that WorkManager retries the work if a fetch failed.
        return requests.result();
    }

    /**
     * Builds its own client on URL0, so about info always comes from the first language folder,
     * e.g. SERVER + "/apps/android/tamil/api.php".
     */
    private void fetchAbout() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.URL0)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Interfaces.APIService apiService = retrofit.create(Interfaces.APIService.class);
        apiService.getAbout().enqueue(requests.track(new Callback<AboutRetrofit>() {
            @Override
            public void onResponse(Call<AboutRetrofit> call, Response<AboutRetrofit> response) {
                // isSuccessful accepts any 2xx code, and the extra test narrows storing to exactly
                // 200.
                if (response.isSuccessful() && response.code() == 200) {
                    List<About> response_about = response.body().getAbout();

                    // If the body or its list is null this throws and the tracker records the call
                    // as failed; rows written in earlier transactions stay.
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
                                // Stamps the row with now + 86400000 ms, a 24-hour window that
                                // doWork compares against the clock.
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

    private void fetchBanner() {
        // Banners come from the URL1 folder rather than URL0, each fetch building its own client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.URL1)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Interfaces.APIService apiService = retrofit.create(Interfaces.APIService.class);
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

    private void fetchVideos(String urlLang, @NonNull String url, int requestCode) {
        // url is both the Retrofit base and the language folder, e.g. URL2 + "api.php?cat_id=3"
        // for index 2.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Interfaces.APIService apiService = retrofit.create(Interfaces.APIService.class);

        if (requestCode == 0) {
            // Each branch stores the reply only on a 200; any other code still reaches the
            // tracker, which marks the run for retry.
            apiService.getVideos0().enqueue(requests.track(new Callback<VideoRetrofit>() {
                @Override
                public void onResponse(Call<VideoRetrofit> call, Response<VideoRetrofit> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        onVideoSuccess(urlLang, response);
                    }
                }

                // Empty handler; the tracker wrapper records the failure.
                @Override
                public void onFailure(Call<VideoRetrofit> call, Throwable t) {

                }
            }));
        } else if (requestCode == 1) {
            apiService.getVideos1().enqueue(requests.track(new Callback<VideoRetrofit>() {
                @Override
                public void onResponse(Call<VideoRetrofit> call, Response<VideoRetrofit> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        onVideoSuccess(urlLang, response);
                    }
                }

                @Override
                public void onFailure(Call<VideoRetrofit> call, Throwable t) {

                }
            }));
        } else if (requestCode == 2) {
            apiService.getVideos2().enqueue(requests.track(new Callback<VideoRetrofit>() {
                @Override
                public void onResponse(Call<VideoRetrofit> call, Response<VideoRetrofit> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        onVideoSuccess(urlLang, response);
                    }
                }

                @Override
                public void onFailure(Call<VideoRetrofit> call, Throwable t) {

                }
            }));
        } else if (requestCode == 3) {
            apiService.getVideos3().enqueue(requests.track(new Callback<VideoRetrofit>() {
                @Override
                public void onResponse(Call<VideoRetrofit> call, Response<VideoRetrofit> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        onVideoSuccess(urlLang, response);
                    }
                }

                @Override
                public void onFailure(Call<VideoRetrofit> call, Throwable t) {

                }
            }));
        }
    }

    /**
     * Writes each video in its own transaction together with a category row derived from the same
     * video, so categories exist only for languages whose videos were fetched.
     */
    private void onVideoSuccess(String urlLang, Response<VideoRetrofit> response) {
        List<Video> response_videos = response.body().getVideos();

        for (Video video : response_videos) {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(realm1 -> {
                    //inserting into realmVideo
                    RealmVideo realmVideoExisting = realm1.where(RealmVideo.class).equalTo(Constants.ID, urlLang + video.getVideoPlayId(), Case.INSENSITIVE).findFirst();
                    boolean isFav = ((realmVideoExisting != null) && realmVideoExisting.isFavourite());

                    RealmVideo realmVideo = new RealmVideo();
                    realmVideo.setVideoTitle(video.getVideoTitle());
                    // The category field holds the language name instead of the server's category,
                    // e.g. "hindi".
                    realmVideo.setVideoCategory(urlLang);
                    realmVideo.setVideoImage(video.getVideoImage());
                    realmVideo.setVideoLink(video.getVideoLink());
                    // doWork's beginsWith query relies on this prefix; changing the id format
                    // breaks the per-language freshness check.
                    realmVideo.setId(urlLang + video.getVideoPlayId());
                    realmVideo.setFavourite(isFav);
                    realmVideo.setNextRefreshTime(System.currentTimeMillis() + 86400000L);
                    // The write goes through realm1, the transaction's Realm, and the stamp gives
                    // this language's videos a new 24-hour window.
                    realm1.insertOrUpdate(realmVideo);

                    //inserting into realmCategory
                    RealmCategory realmCategory = new RealmCategory();
                    // cid is the language plus the video's category id, e.g. "english" + "6", and
                    // the category name is the language itself.
                    realmCategory.setCid(urlLang + video.getCid());
                    realmCategory.setCategoryImageThumbnail(video.getCategoryImageThumb());
                    realmCategory.setCategoryImage(video.getCategoryImage());
                    realmCategory.setCategoryName(urlLang);
                    realm1.insertOrUpdate(realmCategory);
                });
            }
        }
    }
}
