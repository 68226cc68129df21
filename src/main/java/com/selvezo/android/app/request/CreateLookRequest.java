/*
 * Publishes a new look by POSTing a multipart form with the garment type, the id of an already
 * uploaded temporary photo, the tags and an optional description. The constructor copies these
 * values from the pending LookToUpload, and getHttpEntity turns them into form parts.
 * loadDataFromNetwork puts a form converter ahead of the template's own converters before sending.
 * A 4xx reply is logged and returns null.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.LookToUpload;
import com.selvezo.android.app.model.TagAutoCompletionItem;
import com.selvezo.android.app.response.CreateLookResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class CreateLookRequest extends BaseRequest<CreateLookResponse> {

    private static final String TAG = "CREATE_LOOK_REQUEST";
    private final Garment2.Type garmentType;
    private final String temporaryImageId;
    private final List<TagAutoCompletionItem> tags;
    private final String description;
    private final String apptoken;
    private String path;

    /**
     * pendingLook must return non-null tags, because getHttpEntity iterates them without a null
     * check.
     */
    public CreateLookRequest(String apptoken, LookToUpload pendingLook) {
        super(CreateLookResponse.class);
        this.apptoken = apptoken;
        garmentType = pendingLook.getGarmentType();
        temporaryImageId = pendingLook.getTemporary_photo_id();
        tags = pendingLook.getTags();
        description = pendingLook.getDescription();
    }

    @Override
    public CreateLookResponse loadDataFromNetwork() {
        HttpEntity<?> http = getHttpEntity();
        // The v2=true flag is sent only on this endpoint, in addition to the usual subversion
        // parameter.
        String urlWithParams = getBaseUrl() + "/look/create?apptoken=" + apptoken + "&v2=true&v=" + API_SUBVERSION;
        RestTemplate template = getRestTemplate();
        // Only the form converter is prepended; it has to come first so it writes the multipart
        // map.
        FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
        List<HttpMessageConverter<?>> list = new ArrayList<>();
        list.add(formConverter);
        list.addAll(template.getMessageConverters());
        template.setMessageConverters(list);
        CreateLookResponse createLookResponse = null;
        try {
            ResponseEntity<CreateLookResponse> response = template.exchange(urlWithParams, HttpMethod.POST, http, CreateLookResponse.class);
            createLookResponse = response.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
        }
        return createLookResponse;
    }

    @Override
    protected HttpEntity<?> getHttpEntity() {

        /*
         * header
         */
        HttpHeaders headers = new HttpHeaders();
        addAuthAndUserAgentHeaders(headers);
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        /*
         * build parts.
         */
        MultiValueMap parts = new LinkedMultiValueMap<String, Object>();
        // The garment type is sent as its numeric code, converted to text, not as its name.
        parts.add("garment_id", String.valueOf(garmentType.getCode()));
        parts.add("temporary_file_id", temporaryImageId);
        // A tag that has a server id is sent as tag_id[]; a new free-text tag is sent as tag[]
        // with its name. For example, a known tag with id 5 and a new tag named summer give
        // tag_id[]=5 and tag[]=summer. Repeated keys collect into arrays.
        for (TagAutoCompletionItem tag : tags) {
            if (tag.getId() != null) {
                parts.add("tag_id[]", tag.getId());
            } else {
                parts.add("tag[]", tag.getName());
            }
        }
        // The description part is omitted entirely when there is none.
        if (description != null) {
            parts.add("description", description);
        }

        return new HttpEntity<>(parts, headers);
    }
}
