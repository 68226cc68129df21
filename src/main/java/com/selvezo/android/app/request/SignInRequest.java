/*
 * Signs in by POSTing an email and password as multipart form parts to /signin/classic, and
 * returns the parsed SignupResponse, or null when an HttpClientErrorException is raised. No app
 * token is sent. getHttpEntity builds the two parts, and the form and string converters are placed
 * before the template's own ahead of the exchange.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.SignupResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class SignInRequest extends BaseRequest<SignupResponse> {
	/**
	 * This tag is the same as the one in SignUpEmailRequest, so log entries from sign-in and
	 * sign-up share it.
	 */
	private static final String TAG="SIGNUP_EMAIL_REQUEST";
	private final String email;
	private final String password;
	public SignInRequest(String email,String password) {
		super(SignupResponse.class);
		this.email=email;
		this.password=password;
	}
	@Override
	public SignupResponse loadDataFromNetwork() {
		HttpEntity<?>  requestEntity = getHttpEntity();
		
		String url=getBaseUrl()+"/signin/classic?v=12";
		RestTemplate restTemplate=getRestTemplate();
		addCustomMessageConverters(restTemplate);
		SignupResponse response=null;
		try {
			// Only HttpClientErrorException is caught, so a sign-in refused with a client error
			// yields null while other failures propagate.
			response=restTemplate.exchange(url, HttpMethod.POST, requestEntity, SignupResponse.class).getBody();
		} catch (org.springframework.web.client.HttpClientErrorException e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
	}
	/**
	 * Prepends form and string converters so the form parts are encoded before the template's
	 * defaults are tried.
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
		org.springframework.util.LinkedMultiValueMap<String, Object> mpMap = new org.springframework.util.LinkedMultiValueMap<String, Object>();
		addParts(mpMap);
		return new HttpEntity<org.springframework.util.LinkedMultiValueMap<String, Object>>( mpMap, h);
	}
	private void addParts(org.springframework.util.LinkedMultiValueMap<String, Object> mpMap){
		// Both values go in the body rather than the address, and a null email or password is
		// still added as an entry.
		mpMap.add("email", email);
		mpMap.add("password", password);
	}
}
