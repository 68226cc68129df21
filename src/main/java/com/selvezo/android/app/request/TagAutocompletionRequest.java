package com.selvezo.android.app.request;

import com.selvezo.android.app.response.TagAutoCompletionResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Fetches tag suggestions for a search term with short, dedicated timeouts.
 */
public class TagAutocompletionRequest extends BaseRequest<TagAutoCompletionResponse> {
    private String term;
    private static final String TAG = "TAG_AUTOCOMPLETION_REQUEST";
    private static RestTemplate autocompletionRestTemplate;
    private final String apptoken;

    public TagAutocompletionRequest(String term, String token) {
        super(TagAutoCompletionResponse.class);
        this.term = term;
        apptoken = token;
    }

    @Override
    public TagAutoCompletionResponse loadDataFromNetwork() {
        HttpEntity<?> requestEntity = getHttpEntity();
        // The term is passed as a URI variable, so it is encoded as a single query value.
        String url = getBaseUrl() + "/search/tag?apptoken=" + apptoken + "&v=12&term={term}";
        RestTemplate restTemplate = getRestTemplate();
        TagAutoCompletionResponse receivedData = null;
        try {
            ResponseEntity<TagAutoCompletionResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, TagAutoCompletionResponse.class, term);
            receivedData = responseEntity.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
            receivedData = null;
        }
        return receivedData;
    }

    /**
     * The key depends on the term alone, so cached results are shared across tokens; a null term
     * throws.
     */
    public static Integer getCacheKey(String term) {
        return term.hashCode();
    }

    /**
     * Builds its own template once instead of using the shared one, so the service-wide 30000 ms
     * timeouts do not apply here.
     */
    @Override
    public RestTemplate getRestTemplate() {
        synchronized (TagAutocompletionRequest.class) {
            if (autocompletionRestTemplate != null) {
                return autocompletionRestTemplate;
            }
            RestTemplate restTemplate = new RestTemplate();
            org.springframework.http.converter.json.MappingJackson2HttpMessageConverter jsonConverter = new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter();
            List<HttpMessageConverter<?>> messageConverters = restTemplate.getMessageConverters();
            messageConverters.add(jsonConverter);
            restTemplate.setMessageConverters(messageConverters);
            org.springframework.http.client.HttpComponentsClientHttpRequestFactory requestFactory = new org.springframework.http.client.HttpComponentsClientHttpRequestFactory();
            // Both timeouts are 3000 ms, a tenth of the service default, keeping typing-driven lookups
            // quick to fail.
            requestFactory.setReadTimeout(3000);
            requestFactory.setConnectTimeout(3000);
            restTemplate.setRequestFactory(requestFactory);
            autocompletionRestTemplate = restTemplate;
            return restTemplate;
        }
    }


}
