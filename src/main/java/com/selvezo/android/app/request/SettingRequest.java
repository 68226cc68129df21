/*
 * Saves user settings by POSTing them as multipart form parts to /me/setting. Callers first add
 * each flag through addSetting, which adds to the parts map held by the instance.
 * loadDataFromNetwork then wraps that map in the entity, puts the form and string converters
 * first, and returns the SettingResponse, or null on an HttpClientErrorException.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.SettingResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.HttpEntity;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public class SettingRequest extends BaseRequest<SettingResponse>{
	private static final String TAG="SETTING_REQUEST";
	private final String apptoken;
	/**
	 * Filled across addSetting calls and wrapped into the entity by getHttpEntity, so every
	 * addSetting call must come before loadDataFromNetwork; with none, the form has no parts.
	 */
	private LinkedMultiValueMap<String, Object> parts=new LinkedMultiValueMap<String, Object>();
	public SettingRequest(String apptoken) {
		super(SettingResponse.class);
		this.apptoken=apptoken;
	}

	@Override
	public SettingResponse loadDataFromNetwork() {
		HttpEntity<?> request = getHttpEntity();
		
		String url=getBaseUrl()+"/me/setting?apptoken="+apptoken+"&v=12";
		RestTemplate restTemplate=getRestTemplate();
		addCustomMessageConverters(restTemplate);
		SettingResponse response=null;
		try {
			response=restTemplate.exchange(url, org.springframework.http.HttpMethod.POST, request, SettingResponse.class).getBody();
		} catch (org.springframework.web.client.HttpClientErrorException e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
	}
	/**
	 * Form and string converters are placed ahead of the defaults so the form is written by
	 * them.
	 */
	private void addCustomMessageConverters(RestTemplate restTemplate){
		FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
		StringHttpMessageConverter stringConverter = new StringHttpMessageConverter();

		List converters= new ArrayList();
		converters.add(formConverter);
		converters.add(stringConverter);
		converters.addAll(restTemplate.getMessageConverters());
		restTemplate.setMessageConverters(converters);
	}
	@Override
	protected HttpEntity<?> getHttpEntity() {
		org.springframework.http.HttpHeaders h = new org.springframework.http.HttpHeaders();
		addAuthAndUserAgentHeaders(h);
		h.setContentType(MediaType.MULTIPART_FORM_DATA);
		return new HttpEntity<LinkedMultiValueMap<String, Object>>( parts, h);
	}
	public void addSetting(String key,boolean value){
		// Booleans are sent as "1" or "0"; adding the same key twice keeps both values, so both
		// are sent.
		parts.add(key, value?"1":"0");
	}
}
