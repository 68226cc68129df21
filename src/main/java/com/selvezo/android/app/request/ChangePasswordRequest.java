/*
 * Changes the signed-in user's password by POSTing the old and new passwords as a multipart form
 * to the password-change endpoint, with the app token in the query. getHttpEntity builds a fresh
 * form on each call. loadDataFromNetwork prepends the form and string converters so that body can
 * be written. A 4xx reply is logged and returns null.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.ChangePasswordResponse;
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
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class ChangePasswordRequest extends BaseRequest<ChangePasswordResponse> {

    private static final String TAG = "CHANGE_PASSWORD_REQUEST";
    private final String app_token;
    private final String old_password;
    private final String new_password;

    public ChangePasswordRequest(String appToken, String oldPassword, String newPassword) {
        super(ChangePasswordResponse.class);
        app_token = appToken;
        old_password = oldPassword;
        new_password = newPassword;
    }

    @Override
    public ChangePasswordResponse loadDataFromNetwork() {
        HttpEntity<?> http = getHttpEntity();
        String urlWithParams = getBaseUrl() + "/me/password/change?apptoken=" + app_token + "&v=" + API_SUBVERSION;
        RestTemplate template = getRestTemplate();
        // Prepending puts FormHttpMessageConverter ahead of the defaults, which is what lets the
        // multipart map body be serialized.
        addCustomMessageConverters(template);
        ChangePasswordResponse changePasswordResponse = null;
        try {
            // Only HttpClientErrorException is handled; other RestTemplate failures propagate to
            // the caller.
            ResponseEntity<ChangePasswordResponse> response = template.exchange(urlWithParams, HttpMethod.POST, http, ChangePasswordResponse.class);
            changePasswordResponse = response.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, "Error during logout" + e.getLocalizedMessage(), e);
        }
        return changePasswordResponse;
    }

    @Override
    protected HttpEntity<?> getHttpEntity() {

        HttpHeaders headers = new HttpHeaders();
        addAuthAndUserAgentHeaders(headers);
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        MultiValueMap parts = new LinkedMultiValueMap<String, Object>();
        // The old password is optional and is left out of the form when null. The new password is
        // added whether or not it is null.
        if (old_password != null) {
            parts.add("old_password", old_password);
        }
        parts.add("new_password", new_password);
        return new HttpEntity<Object>(parts, headers);
    }

    private void addCustomMessageConverters(RestTemplate template) {

        FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
        StringHttpMessageConverter jsonConverter = new org.springframework.http.converter.StringHttpMessageConverter();

        List<HttpMessageConverter<?>> list = new ArrayList<HttpMessageConverter<?>>();
        list.add(formConverter);
        list.add(jsonConverter);
        // The original converters follow the two added ones, so the reply is still read by
        // whichever converter the template already had for it.
        list.addAll(template.getMessageConverters());
        template.setMessageConverters(list);
    }
}
