package com.selvezo.android.app.request;

import com.selvezo.android.app.response.RegisterPushResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.List;

import org.a.c.b_2;
import org.a.c.f;
import org.a.e.a.k;

public class RegisterPushRequest extends BaseRequest<RegisterPushResponse> {
	private static final String TAG="REGISTER_PUSH_REQUEST";
	private final String id;
	private final String apptoken;

	public RegisterPushRequest(String apptoken, String id) {
		super(RegisterPushResponse.class);
		this.id=id;
		this.apptoken=apptoken;
	}

	@Override
	public RegisterPushResponse loadDataFromNetwork() {
		// The request entity comes from the base class; only the query string carries the token
		// and device id.
		b_2<?>  request = getHttpEntity();
		
		// The id is added without encoding, so characters special in URLs would change the query.
		String url=getBASE_URL()+"/me/device/register?apptoken="+apptoken+"&id="+id+"&type=android&v=12";
		k template=getRestTemplate();
		RegisterPushResponse response=null;
		try {
			response=template.a(url, f.POST, request, RegisterPushResponse.class).b(); 
		} catch (org.a.e.a.b_2 e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		
		return response;
	}
	@Override
	public k getRestTemplate() {
		k restTemplate = new k();
	    org.a.c.b.b.b_2 jsonConverter = new org.a.c.b.b.b_2();
	    List listDecnoders=restTemplate.c();
	    listDecnoders.add(jsonConverter);
	    restTemplate.a(listDecnoders);
	    org.a.c.a.k clientHttpRequestFactory=new org.a.c.a.k();
	    clientHttpRequestFactory.b(30000);
	    clientHttpRequestFactory.a(30000);
	    restTemplate.a(clientHttpRequestFactory);
		return restTemplate;
	}
}
