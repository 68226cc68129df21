package com.selvezo.android.app.request;

import com.selvezo.android.app.response.SignupResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.a.c.b.c_2;
import org.a.c.b.i;
import org.a.c.b_2;
import org.a.c.f;
import org.a.c.j;
import org.a.e.a.k;

/**
 * Signs in with email and password via a form post; the log tag is shared with the email signup
 * request.
 */
public class SignInRequest extends BaseRequest<SignupResponse> {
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
		b_2<?>  requestEntity = getHttpEntity();
		
		// No app token is sent since the user is not signed in yet.
		String url=getBASE_URL()+"/signin/classic?v=12";
		k restTemplate=getRestTemplate();
		addCustomMessageConverters(restTemplate);
		SignupResponse response=null;
		try {
			response=restTemplate.a(url, f.POST, requestEntity, SignupResponse.class).b();
		} catch (org.a.e.a.b_2 e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
	}
	/**
	 * Prepends string and resource converters so the form parts are encoded before the template's
	 * defaults are tried.
	 */
	private void addCustomMessageConverters(k restTemplate){
		c_2 stringConverter = new c_2();
		i resourceConverter = new i();

		List listEcnoders= new ArrayList();
		listEcnoders.add(stringConverter);
		listEcnoders.add(resourceConverter);
		listEcnoders.addAll(restTemplate.c());
		restTemplate.a(listEcnoders);
	}
	@Override
	protected b_2<?> getHttpEntity() {
		org.a.c.c_2 h = new org.a.c.c_2();
		addAuthAndUserAgentHeaders(h);
		h.a(j.m);
		org.a.d.f<String, Object> mpMap = new org.a.d.f<String, Object>();
		addParts(mpMap);
		return new b_2<org.a.d.f<String, Object>>( mpMap, h);
	}
	/**
	 * Null email or password is still put into the form as a null value.
	 */
	private void addParts(org.a.d.f<String, Object> mpMap){
		mpMap.a("email", email);
		mpMap.a("password", password);
	}
}
