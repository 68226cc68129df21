/*
 * Adds a garment to an existing look by POSTing a multipart form with a single garment_id field to
 * the look's addgarment endpoint. The form is built once in the constructor, and getHttpEntity
 * attaches it with the multipart content type. It is written by the form converter that
 * loadDataFromNetwork places at the front of the template's converter list. A 4xx reply is logged
 * and yields null.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.AddGarmentResponse;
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

public class AddGarmentRequest extends BaseRequest<AddGarmentResponse> {

    private static final String TAG = "SETTING_REQUEST";

    private final String app_token;
    private final String look_id;
    /**
     * Holds the multipart body; it is filled in the constructor and sent unchanged whenever
     * getHttpEntity is called.
     */
    private final LinkedMultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();

    public AddGarmentRequest(String appToken, String look_id, int garment_id) {
        super(AddGarmentResponse.class);
        app_token = appToken;
        this.look_id = look_id;

        // The id is stored as a String so the form converter writes it as a plain text part.
        parts.add("garment_id", String.valueOf(garment_id));
    }

    @Override
    public AddGarmentResponse loadDataFromNetwork() {
        HttpEntity<?> http = getHttpEntity();
        String urlWithParams = getBaseUrl() + "/look/" + look_id + "/addgarment?apptoken=" + app_token + "&v=" + API_SUBVERSION;
        RestTemplate template = getRestTemplate();
        // Must run before exchange so the multipart map body finds a converter that can write it.
        addCustomMessageConverters(template);
        AddGarmentResponse addGarmentResponse = null;
        try {
            ResponseEntity<AddGarmentResponse> response = template.exchange(urlWithParams, HttpMethod.POST, http, AddGarmentResponse.class);
            addGarmentResponse = response.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
        }
        return addGarmentResponse;
    }

    private void addCustomMessageConverters(RestTemplate template) {
        FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
        StringHttpMessageConverter jsonConverter = new org.springframework.http.converter.StringHttpMessageConverter();
        List<HttpMessageConverter<?>> list = new ArrayList<>();
        list.add(formConverter);
        list.add(jsonConverter);
        // The template's existing converters go after the two new ones, so the form and string
        // converters are tried first and the original ones remain available for the reply.
        list.addAll(template.getMessageConverters());
        template.setMessageConverters(list);
    }

    /**
     * Implement this method to add custom headers to the request
     */
    @Override
    protected HttpEntity<?> getHttpEntity() {
        HttpHeaders headers = new HttpHeaders();
        addAuthAndUserAgentHeaders(headers);
        // The multipart content type makes FormHttpMessageConverter write the map as
        // multipart/form-data rather than URL-encoded fields.
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return new HttpEntity<LinkedMultiValueMap<String, Object>>(parts, headers);
    }
}
