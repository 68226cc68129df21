package com.selvezo.android.app.request;

import com.selvezo.android.app.response.SettingResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.a.c.b.c_2;
import org.a.c.b.i;
import org.a.c.b_2;
import org.a.c.j;
import org.a.d.f;
import org.a.e.a.k;

/**
 * Collects settings through addSetting and posts them as one form.
 */
public class SettingRequest extends BaseRequest<SettingResponse>{
	private static final String TAG="SETTING_REQUEST";
	private final String apptoken;
	/**
	 * Parts accumulate across addSetting calls; set them all before loading, and a reused instance
	 * resends earlier settings.
	 */
	private f<String, Object> parts=new f<String, Object>();
	public SettingRequest(String apptoken) {
		super(SettingResponse.class);
		this.apptoken=apptoken;
	}

	@Override
	public SettingResponse loadDataFromNetwork() {
		b_2<?> request = getHttpEntity();
		
		String url=getBASE_URL()+"/me/setting?apptoken="+apptoken+"&v=12";
		k restTemplate=getRestTemplate();
		addCustomMessageConverters(restTemplate);
		SettingResponse response=null;
		try {
			response=restTemplate.a(url, org.a.c.f.POST, request, SettingResponse.class).b();
		} catch (org.a.e.a.b_2 e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
	}
	/**
	 * String and resource converters are placed ahead of the defaults so the form is written by
	 * them.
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
		return new b_2<f<String, Object>>( parts, h);
	}
	/**
	 * Booleans are sent as "1" or "0".
	 */
	public void addSetting(String key,boolean value){
		parts.a(key, value?"1":"0");
	}
}
