/*
 * Signs a user in with a Facebook access token by sending a GET whose query carries the token and
 * a comma-separated list of selected tag ids. The converters are set up through
 * SignUpEmailRequest's static helper. A 4xx reply is logged and yields null, and getCacheKey keys
 * results on the token's hash.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.response.FacebookSigninResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class FacebookSigninRequest extends BaseRequest<FacebookSigninResponse> {

    private static final String TAG = "FACEBOOK_SIGNIN_REQUEST";
    private final String facebookToken;
    private final List<TagInfo2> featureItems;

    public FacebookSigninRequest(String fbToken, List<TagInfo2> featureItems) {
        super(FacebookSigninResponse.class);
        facebookToken = fbToken;
        this.featureItems = featureItems;
    }

    @Override
    public FacebookSigninResponse loadDataFromNetwork() {
        HttpEntity<?> http = getHttpEntity();
        // makeList turns the feature items into the tag_id_list value; when there are no items,
        // the parameter is sent empty.
        String urlWithParams = getBaseUrl() + "/signin/facebook?fb_token=" + facebookToken + "&tag_id_list=" + makeList(featureItems) + "&v=" + API_SUBVERSION;
        RestTemplate template = getRestTemplate();
        // Reuses the converter setup of the email sign-up request instead of defining its own.
        SignUpEmailRequest.addCustomMessageConverters(template);
        FacebookSigninResponse realResp = null;
        try {
            ResponseEntity<FacebookSigninResponse> response = template.exchange(urlWithParams, HttpMethod.GET, http, FacebookSigninResponse.class);
            realResp = response.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
        }

        return realResp;
    }

    /**
     * fbToken must be non-null, since hashCode is called on it directly.
     */
    public static Integer getCacheKey(String fbToken) {
        return fbToken.hashCode();
    }

    /**
     * Joins the item ids with commas. Items with ids 3 and 7 give 3,7, and a null or empty list
     * gives an empty string.
     */
    public static String makeList(List<TagInfo2> featureItems) {
        List<String> list = new ArrayList<String>();
        if (featureItems != null) {
            for (TagInfo2 item : featureItems) {
                list.add(String.valueOf(item.getId()));
            }
        }
        return org.apache.commons.lang.StringUtils.join(list, ",");
    }
}
