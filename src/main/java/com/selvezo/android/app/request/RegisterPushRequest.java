/*
 * Registers a device id with the server by POSTing to /me/device/register with the id and
 * type=android in the query, and returns null on an HttpClientErrorException. It overrides
 * getRestTemplate, so each call gets a fresh RestTemplate that can read JSON and uses a request
 * factory shared by all instances.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.RegisterPushResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class RegisterPushRequest extends BaseRequest<RegisterPushResponse> {
	private static final String TAG="REGISTER_PUSH_REQUEST";
	/**
	 * Shared by every instance; the static block gives it connect and read timeouts of 30000 ms,
	 * that is 30 seconds each.
	 */
	private static final org.springframework.http.client.HttpComponentsClientHttpRequestFactory clientHttpRequestFactory=new org.springframework.http.client.HttpComponentsClientHttpRequestFactory();
	static {
		clientHttpRequestFactory.setReadTimeout(30000);
		clientHttpRequestFactory.setConnectTimeout(30000);
	}
	private final String id;
	private final String apptoken;

	public RegisterPushRequest(String apptoken, String id) {
		super(RegisterPushResponse.class);
		this.id=id;
		this.apptoken=apptoken;
	}

	@Override
	public RegisterPushResponse loadDataFromNetwork() {
		HttpEntity<?>  request = getHttpEntity();
		
		String url=getBaseUrl()+"/me/device/register?apptoken="+apptoken+"&id="+id+"&type=android&v=12";
		RestTemplate template=getRestTemplate();
		RegisterPushResponse response=null;
		try {
			response=template.exchange(url, HttpMethod.POST, request, RegisterPushResponse.class).getBody(); 
		} catch (org.springframework.web.client.HttpClientErrorException e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		
		return response;
	}
	@Override
	public RestTemplate getRestTemplate() {
		RestTemplate restTemplate = new RestTemplate();
	    org.springframework.http.converter.json.MappingJackson2HttpMessageConverter jsonConverter = new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter();
	    List converters=restTemplate.getMessageConverters();
	    // The JSON converter is added after the defaults, so it is tried only when none of them
	    // accepts the type.
	    converters.add(jsonConverter);
	    restTemplate.setMessageConverters(converters);
	    restTemplate.setRequestFactory(clientHttpRequestFactory);
		return restTemplate;
	}
}
