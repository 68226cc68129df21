/*
 * Fetches notifications from /me/notification for the given app token, one page at a time, and
 * returns null when the request fails with an HttpClientErrorException.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.NotificationResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class NotificationRequest extends BaseRequest<NotificationResponse>{
	private static final String TAG="NOTIFICATION_REQUEST";
	private final String apptoken;
	private final int page;
	public NotificationRequest(String apptoken,int page) {
		super(NotificationResponse.class);
		this.apptoken=apptoken;
		this.page=page;
	}

	@Override
	public NotificationResponse loadDataFromNetwork() {
		HttpEntity<?>  requestEntity = getHttpEntity();		
		String url=getBaseUrl()+"/me/notification?apptoken="+apptoken+"&v=12";
		// A page of zero or below leaves the parameter out, so page 0 and page -1 both ask for the
		// server's default page, while page 2 adds "&page=2".
		if(page>0){
			url+="&page="+page;
		}
		RestTemplate restTemplate=getRestTemplate();
		NotificationResponse response=null;
		try {
			response=restTemplate.exchange(url, HttpMethod.GET, requestEntity, NotificationResponse.class).getBody();
		} catch (org.springframework.web.client.HttpClientErrorException e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
	}
}
