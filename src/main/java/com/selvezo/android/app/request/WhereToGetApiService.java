package com.selvezo.android.app.request;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;

import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.web.client.RestTemplate;

/**
 * Spice service backing these requests with a file cache and 30-second HTTP timeouts.
 */
public class WhereToGetApiService extends Jackson2SpringAndroidSpiceService {

    private static final int WEBSERVICES_TIMEOUT = 30000;

    @Override
    public CacheManager createCacheManager(Application application) {
        CacheManager cacheManager = new CacheManager();
        com.octo.android.robospice.persistence.springandroid.json.jackson2.Jackson2ObjectPersisterFactory persisterFactory = null;
        try {
            // If cache creation fails the manager is returned empty, so requests run without
            // persistence.
            persisterFactory = new com.octo.android.robospice.persistence.springandroid.json.jackson2.Jackson2ObjectPersisterFactory(application);
            persisterFactory.setAsyncSaveEnabled(true);
            cacheManager.addPersister(persisterFactory);
        } catch (com.octo.android.robospice.persistence.exception.CacheCreationException e) {
            Analytics.logMessage("WHERETOGETAPISERVICE", "error creating the cache");
        }

        return cacheManager;
    }


    @Override
    public RestTemplate createRestTemplate() {
        RestTemplate restTemplate = super.createRestTemplate();
        org.springframework.http.client.HttpComponentsClientHttpRequestFactory requestFactory = new org.springframework.http.client.HttpComponentsClientHttpRequestFactory();
        // Both timeouts use 30000 ms; requests that build their own template do not get these
        // values.
        requestFactory.setReadTimeout(WEBSERVICES_TIMEOUT);
        requestFactory.setConnectTimeout(WEBSERVICES_TIMEOUT);
        restTemplate.setRequestFactory(requestFactory);
        return restTemplate;
    }

    /**
     * The priority field exists from API 16 on; minimum priority keeps the service notification
     * unobtrusive.
     */
    @TargetApi(16)
    @Override
    public Notification createDefaultNotification() {
        Notification notification = super.createDefaultNotification();
        notification.priority = Notification.PRIORITY_MIN;
        return notification;
    }
}
