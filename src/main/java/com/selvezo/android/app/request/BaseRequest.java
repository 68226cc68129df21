/*
 * Base for the app's RoboSpice requests. It fixes the API base URL and version and supplies a
 * default entity with headers only. Subclasses either reuse that entity or override it with their
 * own body.
 */
package com.selvezo.android.app.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.selvezo.android.app.application.SelveZoApp;
import com.selvezo.android.app.util.UserAgentUtils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;

public abstract class BaseRequest<T> extends SpringAndroidSpiceRequest<T> {


    public static final String WEB_URL = "http://lookfinder.example";

    /**
     * Read from the system property, falling back to the default. BASE_URL is computed from this
     * value when the class initializes, so assigning ENDPOINT later does not change BASE_URL.
     */
    public static String ENDPOINT = System.getProperty("selvezo.endpoint", "https://api.lookfinder.example");
    private static final String API_VERSION = "2";
    public static final String BASE_URL = ENDPOINT + "/v" + API_VERSION;

    /**
     * Subclasses append this as the v query parameter on their URLs.
     */
    protected static final int API_SUBVERSION = 12;

    protected HttpEntity<?> getHttpEntity() {
        final HttpHeaders headers = new HttpHeaders();
        addAuthAndUserAgentHeaders(headers);
        return new HttpEntity<Object>(headers);
    }

    /**
     * Subclasses that build their own entity call this so their requests still carry the app's
     * user agent.
     */
    protected void addAuthAndUserAgentHeaders(HttpHeaders headers) {
        headers.setUserAgent(UserAgentUtils.getUserAgent(SelveZoApp.getInstance()));
    }

    protected BaseRequest(Class<T> clazz) {
        super(clazz);
    }

    protected String getBaseUrl() {
        return BASE_URL;
    }
}
