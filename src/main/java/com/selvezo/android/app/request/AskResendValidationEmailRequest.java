/*
 * Asks the server to send the account's email-validation message again, using a POST with only
 * headers and no body. Nothing is caught here, so every RestTemplate failure reaches the caller.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.ActionResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpMethod;

public class AskResendValidationEmailRequest extends BaseRequest<ActionResponse> {

    private static final String LOG_TAG = "ASK_RSND_CNF_EML";
    private final String appToken;

    public AskResendValidationEmailRequest(String appToken) {
        super(ActionResponse.class);
        this.appToken = appToken;

    }

    @Override
    public ActionResponse loadDataFromNetwork() {
        String urlWithParams = getBaseUrl() + "/me/send-email-validation?apptoken=" + appToken + "&v=" + API_SUBVERSION;
        // The logged URL leaves out the query string, so the app token is not written to the log.
        Analytics.logDebug(LOG_TAG, getBaseUrl() + "/me/send-email-validation");
        return getRestTemplate().exchange(urlWithParams, HttpMethod.POST, getHttpEntity(), ActionResponse.class).getBody();
    }
}
