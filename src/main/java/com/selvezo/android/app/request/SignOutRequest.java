/*
 * Signs out by sending DELETE to /me/device/register with the app token, the same path
 * RegisterPushRequest POSTs to, and returns null when an HttpClientErrorException is raised.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.SignoutResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class SignOutRequest extends BaseRequest<SignoutResponse> {
	private static final String TAG="SIGNOUT_REQUEST";
	private final String apptoken;
	public SignOutRequest(String apptoken) {
		super(SignoutResponse.class);
		this.apptoken=apptoken;
	}

	@Override
	public SignoutResponse loadDataFromNetwork() {
		HttpEntity<?>  requestEntity = getHttpEntity();
	

		String url=getBaseUrl()+"/me/device/register?apptoken="+apptoken+"&v=12";
		RestTemplate restTemplate = getRestTemplate();
		SignoutResponse response=null;
		try {
			response=restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, SignoutResponse.class).getBody();
		} catch (org.springframework.web.client.HttpClientErrorException e) {
			// The prefix is joined without a space, so a message "404 Not Found" is logged as
			// "Error during logout404 Not Found".
			Analytics.logDebugError(TAG, "Error during logout"+e.getLocalizedMessage(), e);
		}
		return response;
	}
}
