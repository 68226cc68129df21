/*
 * Asks the server to start password retrieval for an email address by POSTing to /retrievepassword
 * with the address in the query. It uses the inherited entity and template, and returns null when
 * an HttpClientErrorException is raised.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.ResetPasswordResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class RetrievePasswordRequest extends BaseRequest<ResetPasswordResponse> {
	private static final String TAG="RETRIEVE_PASSWORD_REQUEST";
	private final String email;

	public RetrievePasswordRequest(String email) {
		super(ResetPasswordResponse.class);
		this.email=email;
	}
	@Override
	public ResetPasswordResponse loadDataFromNetwork() {
		HttpEntity<?>  requestEntity = getHttpEntity();
		// The email goes into the query as given, with no URLEncoder step, unlike the search
		// requests.
		String url=getBaseUrl()+"/retrievepassword?email="+email+"&v=12";
		RestTemplate template=getRestTemplate();
		ResetPasswordResponse response=null;
		try {
			response=template.exchange(url, HttpMethod.POST, requestEntity, ResetPasswordResponse.class).getBody(); 
		} catch (org.springframework.web.client.HttpClientErrorException e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
	}
}
