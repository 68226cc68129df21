/*
 * Creates an account by POSTing the email, the password and a list built from the chosen tags as
 * multipart form parts to /signup/classic. It returns the SignupResponse, or null on an
 * HttpClientErrorException. getHttpEntity assembles the parts, and loadDataFromNetwork puts the
 * form and string converters at the front of the template's list before the exchange.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.model.TagInfo2;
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

public class SignUpEmailRequest extends BaseRequest<SignupResponse> {
	private static final String TAG="SIGNUP_EMAIL_REQUEST";
	private final String email;
	private final String password;
	private final List<TagInfo2> featureItems;
	/**
	 * featureItems keeps the caller's list reference and is read only when the form is built, so
	 * changes made to that list before the request runs are sent.
	 */
	public SignUpEmailRequest(String email,String password,List<TagInfo2> featureItems) {
		super(SignupResponse.class);
		this.email=email;
		this.password=password;
		this.featureItems=featureItems;
	}
	@Override
	public SignupResponse loadDataFromNetwork() {
		HttpEntity<?>  requestEntity = getHttpEntity();
		
		String url=getBaseUrl()+"/signup/classic?v=12";
		RestTemplate restTemplate=getRestTemplate();
		addCustomMessageConverters(restTemplate);
		SignupResponse response=null;
		try {
			response=restTemplate.exchange(url, HttpMethod.POST, requestEntity, SignupResponse.class).getBody();
		} catch (org.springframework.web.client.HttpClientErrorException e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
	}
	/**
	 * Public and static so other requests can reuse it; the form and string converters come
	 * before the defaults.
	 */
	public static void addCustomMessageConverters(RestTemplate restTemplate){
		FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
		StringHttpMessageConverter stringConverter = new StringHttpMessageConverter();

		// A new list is built instead of inserting into the template's, so the two new converters
		// end up at index 0 and 1, with the previous converters after them in their old order.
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
		mpMap.add("email", email);
		mpMap.add("password", password);
		// The tag list is converted by FacebookSigninRequest.makeList and added as one tag_id_list
		// value.
		mpMap.add("tag_id_list", FacebookSigninRequest.makeList(featureItems));

	}
}
