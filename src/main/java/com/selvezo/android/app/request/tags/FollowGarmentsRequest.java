/*
 * Posts a multipart form naming the chosen garments to the look's want action URL, and returns the
 * parsed FollowGarmentResponse or null on a client error. getHttpEntity replaces the base entity:
 * it adds auth and user-agent headers, sets the multipart content type and puts the comma-joined
 * ids into one part. loadDataFromNetwork puts form and string converters on the template before
 * the exchange, so the form body has a writer.
 */
package com.selvezo.android.app.request.tags;

import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.request.BaseRequest;
import com.selvezo.android.app.response.FollowGarmentResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class FollowGarmentsRequest extends BaseRequest<FollowGarmentResponse> {
    private final static String TAG = "FOLLOW_GARMENTS_REQUEST";
    private final Look2 look;
    private final List<String> garmentsIds;
    private final String apptoken;

    public FollowGarmentsRequest(Look2 look, List<String> garmentsIds, String apptoken) {
        super(FollowGarmentResponse.class);
        this.look = look;
        this.garmentsIds = garmentsIds;
        this.apptoken = apptoken;
    }

    @Override
    public FollowGarmentResponse loadDataFromNetwork() {
        HttpEntity<?> httpEntity = getHttpEntity();
        // The URL comes from the look's want action, so the look, its actions and want must all be
        // non-null.
        String url = look.getActions().getWant().getUrlDo() + "?apptoken=" + apptoken;
        RestTemplate restTemplate = getRestTemplate();
        // The converters must be in place before exchange, because the template chooses the writer
        // for the multipart body from this list.
        addCustomMessageConverters(restTemplate);
        FollowGarmentResponse response;
        try {
            // the app token is masked before logging
            Analytics.logDebug(TAG, url.replaceAll("apptoken=[^&]*", "apptoken=***"));
            response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, FollowGarmentResponse.class).getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
            response = null;
        }
        return response;
    }

    /**
     * Puts form and string converters ahead of the template's existing ones so they are tried first.
     */
    private void addCustomMessageConverters(RestTemplate restTemplate) {
        FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
        StringHttpMessageConverter stringConverter = new StringHttpMessageConverter();
        // Building a new list and setting it keeps the template's existing converters, in their
        // old order, after the two new ones.
        List converters = new ArrayList<>();
        converters.add(formConverter);
        converters.add(stringConverter);
        converters.addAll(restTemplate.getMessageConverters());
        restTemplate.setMessageConverters(converters);
    }

    @Override
    protected HttpEntity<?> getHttpEntity() {
        org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
        addAuthAndUserAgentHeaders(httpHeaders);
        // A multipart/form-data content type lets FormHttpMessageConverter write the parts map as
        // a multipart body.
        httpHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
        org.springframework.util.LinkedMultiValueMap<String, Object> parts = new org.springframework.util.LinkedMultiValueMap<>();
        addParts(parts);
        return new HttpEntity<>(parts, httpHeaders);
    }

    private void addParts(org.springframework.util.LinkedMultiValueMap<String, Object> parts) {
        // All ids go in one part, so ids a, b and c are sent as garment_id_list=a,b,c; an empty
        // list gives an empty string.
        parts.add("garment_id_list", org.apache.commons.lang.StringUtils.join(garmentsIds, ","));
    }
}
