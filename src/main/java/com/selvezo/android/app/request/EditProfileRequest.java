/*
 * Updates the user's profile by POSTing a multipart form to the profile endpoint. Callers fill the
 * form through addSetting and addAvatar, usually via buildRequest, which copies fields from a User
 * and an Account and takes the token from SessionManager. getHttpEntity then wraps the collected
 * parts with multipart headers. loadDataFromNetwork prepends form and string converters before
 * sending, and a 4xx reply is logged and returns null.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.model.Account;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.response.EditProfileResponse;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public class EditProfileRequest extends BaseRequest<EditProfileResponse> {
    private static final boolean DEBUG = false;

    private static final String TAG = "EDIT_PROFILE_REQUEST";

    private static final String KEY_SEX = "sex";
    private static final String KEY_CITY = "city";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_BIRTHDATE = "birthdate";
    private static final String KEY_WEBSITE = "website";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_USERNAME = "username";

    private final String apptoken;
    /**
     * Collects the form before execution. Because this is a multi-value map, adding the same key
     * twice sends both values.
     */
    private final LinkedMultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();

    public EditProfileRequest(String apptoken) {
        super(EditProfileResponse.class);
        this.apptoken = apptoken;
    }

    @Override
    public EditProfileResponse loadDataFromNetwork() {
        HttpEntity<?> http = getHttpEntity();
        String urlWithParams = getBaseUrl() + "/me/profile?apptoken=" + apptoken + "&v=" + API_SUBVERSION;
        RestTemplate template = getRestTemplate();
        // The prepended form converter is what writes this map, including any avatar file part, as
        // multipart; it must be in place before exchange.
        addCustomMessageConverters(template);
        EditProfileResponse response = null;
        try {
            ResponseEntity<EditProfileResponse> realResp = template.exchange(urlWithParams, HttpMethod.POST, http, EditProfileResponse.class);
            response = realResp.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
        }

        return response;
    }

    private void addCustomMessageConverters(RestTemplate template) {

        FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
        StringHttpMessageConverter jsonConverter = new org.springframework.http.converter.StringHttpMessageConverter();

        List<HttpMessageConverter<?>> list = new ArrayList<>();
        list.add(formConverter);
        list.add(jsonConverter);
        list.addAll(template.getMessageConverters());
        template.setMessageConverters(list);
    }

    /**
     * Implement this method to add custom headers to the request
     */
    @Override
    protected HttpEntity<?> getHttpEntity() {

        // the header.
        HttpHeaders headers = new HttpHeaders();
        addAuthAndUserAgentHeaders(headers);
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        // the parts are added beforehand
        return new HttpEntity<>(parts, headers);
    }

    /*
     * sets the setting on the request
     */
    public void addSetting(String key, String value) {
        // No filtering happens here, so buildRequest decides which fields are skipped when they
        // are null.
        parts.add(key, value);
    }

    /**
     * Package-private, so only code in this package can attach an avatar.
     */
    void addAvatar(String uri) {
        if (uri != null) {
            org.springframework.core.io.FileSystemResource res = new org.springframework.core.io.FileSystemResource(uri.replace("file://", ""));
            parts.add("avatar", res);
        }
    }

    /**
     * Birthdate is the only field skipped when null; the other settings are added even when the
     * user's value is null. user.getSex() must be non-null because toString is called on it.
     */
    public static EditProfileRequest buildRequest(User user, Account account) {
        EditProfileRequest request = new EditProfileRequest(SessionManager.getInstance().getAccessToken());
        request.addSetting(KEY_USERNAME, user.getName());
        if (account.getBirthdate() != null) {
            request.addSetting(KEY_BIRTHDATE, account.getBirthdate());
        }
        request.addSetting(KEY_COUNTRY, user.getCountryCode());
        request.addSetting(KEY_SEX, user.getSex().toString());
        request.addSetting(KEY_WEBSITE, user.getWebsite());
        request.addSetting(KEY_DESCRIPTION, user.getDescription());
        request.addSetting(KEY_CITY, user.getCity());
        // Only a local image, whose URL starts with file, is uploaded as the avatar; a remote
        // image URL is not sent at all.
        if (user.getImageUrl() != null && user.getImageUrl().startsWith("file")) {
            request.addAvatar(user.getImageUrl());
        }
        return request;
    }
}
