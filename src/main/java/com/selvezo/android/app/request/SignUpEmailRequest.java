package com.selvezo.android.app.request;

import com.selvezo.android.app.model.TagInfo2;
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
 * Creates an account by email, also sending the chosen feature tag ids.
 */
public class SignUpEmailRequest extends BaseRequest<SignupResponse> {
	private static final String TAG="SIGNUP_EMAIL_REQUEST";
	private final String email;
	private final String password;
	private final List<TagInfo2> featureItems;
	public SignUpEmailRequest(String email,String password,List<TagInfo2> featureItems) {
		super(SignupResponse.class);
		this.email=email;
		this.password=password;
		this.featureItems=featureItems;
	}
	@Override
	public SignupResponse loadDataFromNetwork() {
		b_2<?>  requestEntity = getHttpEntity();
		
		// No app token is sent; the server issues one on signup.
		String url=getBASE_URL()+"/signup/classic?v=12";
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
	 * Public and static so other requests can reuse it; the string and resource converters come
	 * before the defaults.
	 */
	public static void addCustomMessageConverters(k restTemplate){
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
	private void addParts(org.a.d.f<String, Object> mpMap){
		mpMap.a("email", email);
		mpMap.a("password", password);
		// The list format comes from FacebookSigninRequest.makeList, so both signup paths encode
		// tags alike.
		mpMap.a("tag_id_list", FacebookSigninRequest.makeList(featureItems));

	}
}
