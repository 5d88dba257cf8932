/*
 * Groups the app's click-callback interfaces with the Retrofit API description, whose GET paths
 * come from Constants.
 */
package com.ixralor.tenaliramanstories.util;

import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.ixralor.tenaliramanstories.model.AboutRetrofit;
import com.ixralor.tenaliramanstories.model.BannerRetrofit;
import com.ixralor.tenaliramanstories.model.CategoryRetrofit;
import com.ixralor.tenaliramanstories.model.VideoRetrofit;

import retrofit2.Call;
import retrofit2.http.GET;

public class Interfaces {

    public interface onVideoItemClickListener {
        void onItemClicked(int adapterPosition, String tag);
    }

    public interface onSubtitleClickListener {
        void onSubtitleClicked(int adapterPosition, HlsMasterPlaylist.Rendition rendition);
    }

    /**
     * Retrofit builds an implementation from these annotations; each Call does nothing until
     * enqueued or executed, and its relative path resolves against whichever base URL the builder
     * was given.
     */
    public interface APIService {
        @GET(Constants.CATEGORY_LINK)
        Call<CategoryRetrofit> getCategory();

        @GET(Constants.ALL_VIDEOS_LINK)
        Call<VideoRetrofit> getVideos();

        @GET(Constants.ABOUT_LINK)
        Call<AboutRetrofit> getAbout();

        @GET(Constants.BANNER_LINK)
        Call<BannerRetrofit> getBanner();

        /**
         * FetchWorkMultiLanguage picks getVideos0 to getVideos3 by language index, so their order
         * matches URL0 to URL3.
         */
        @GET(Constants.ALL_VIDEOS_URL0)
        Call<VideoRetrofit> getVideos0();

        @GET(Constants.ALL_VIDEOS_URL1)
        Call<VideoRetrofit> getVideos1();

        @GET(Constants.ALL_VIDEOS_URL2)
        Call<VideoRetrofit> getVideos2();

        @GET(Constants.ALL_VIDEOS_URL3)
        Call<VideoRetrofit> getVideos3();
    }
}
