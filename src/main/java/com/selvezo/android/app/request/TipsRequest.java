package com.selvezo.android.app.request;

import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.response.TipsResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Loads one page of tips for a garment, or for a look when no garment is given.
 */
public class TipsRequest extends BaseRequest<TipsResponse> {

    private final String url;
    private final int page;

    private final String appToken;
    private static final String TAG = "TIPS_REQUEST";

    /**
     * @param look    look object
     * @param garment garment object
     */
    public TipsRequest(Look2 look, Garment2 garment, String token, int page) {
        super(TipsResponse.class);
        this.page = page;
        // The garment wins when both are passed; with both null the look branch throws.
        if (garment != null) {
            this.url = garment.getActions().getTip().getUrl();
        } else {
            this.url = look.getStats().getTips().getUrl();
        }

        this.appToken = token;
    }

    @Override
    public TipsResponse loadDataFromNetwork() {
        HttpEntity<?> requestEntity = getHttpEntity();
        // The stored URL must not already carry a query string, since "?" is always appended.
        String url = this.url + "?apptoken=" + appToken + "&v=12&page=" + page;
        RestTemplate restTemplate = getRestTemplate();
        TipsResponse receivedData = null;
        try {
            ResponseEntity<TipsResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, TipsResponse.class);
            receivedData = responseEntity.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
            receivedData = null;
        }
        return receivedData;

    }

    /**
     * Sums the seed, the URL hashes and the page; with both objects present both hashes are added,
     * although the request uses only the garment URL. Adjacent pages of different URLs can
     * collide, e.g. hash+1 with page 0 equals hash with page 1.
     */
    public static Integer getCacheKey(Look2 look, Garment2 garment, int page) {
        int hash = 550939;
        if (garment != null) {
            hash += garment.getActions().getTip().getUrl().hashCode();
        }
        if (look != null) {
            hash += look.getStats().getTips().getUrl().hashCode();
        }
        hash += page;
        return hash;
    }

}
