/*
 * Prepares the process once at start: configures the default Realm, queues one background refresh
 * worker, then sets up Fresco's image pipeline and the ads SDK for child-directed content. Realm
 * is configured first because both workers open the default instance, and
 * getWorkManagerConfiguration supplies WorkManager's settings.
 */
package com.ixralor.tenaliramanstories.util;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class MyApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        // On a schema version change the database is deleted instead of migrated; the workers
        // refetch server data, but local-only values such as favourite flags are lost.
        RealmConfiguration configuration = new RealmConfiguration.Builder().schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowQueriesOnUiThread(true)
                .allowWritesOnUiThread(true)
                .build();

        // UI-thread writes are enabled because the fetch callbacks, which Retrofit runs on the
        // main thread, write to Realm.
        Realm.setDefaultConfiguration(configuration);

        // Refreshes the cached data in the background; the worker skips whatever is still fresh.
        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(Constants.APP_HAS_MULTI_LANGUAGES
                ? FetchWorkMultiLanguage.class : FetchWork.class));

        //init fresco configuration
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(getExternalCacheDir())
                .build();
        // Fresco must be initialised before any of its views inflate, and Application.onCreate
        // runs before any activity.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build();
        Fresco.initialize(this, config);

        //init admob configuration
        RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                .build();
        // Set before initialize, so the child-directed, under-age and G-rating tags apply to every
        // ad request.
        MobileAds.setRequestConfiguration(requestConfiguration);
        MobileAds.initialize(this);
    }

    /**
     * WorkManager initialises on demand from this configuration the first time it is asked for.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // No custom worker factory is set, so WorkManager creates both workers reflectively
        // through their (Context, WorkerParameters) constructors.
        return new Configuration.Builder().build();
    }
}
