package com.selvezo.android.app.request;

import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.response.ReportResponse;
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
 * Posts a report message to the action's own URL rather than the base URL.
 */
public class ReportRequest extends BaseRequest<ReportResponse> {
	private static final String TAG="REPORT_REQUEST";
	private final String app_token;
	private final String reason;
	private final Action report;

	public ReportRequest(String app_token,Action report, String reason) {
		super(ReportResponse.class);
		this.app_token=app_token;
		this.report=report;
		this.reason=reason;
	}
	@Override
	public ReportResponse loadDataFromNetwork() {
		b_2<?>  requestEntity = getHttpEntity();
		
		// getUrlDo must return a URL with no query string, since "?apptoken" is appended directly.
		String url=report.getUrlDo()+"?apptoken="+app_token+"&v=12";
		k restTemplate=getRestTemplate();
		addCustomMessageConverters(restTemplate);
		ReportResponse response=null;
		try {
			response=restTemplate.a(url, f.POST, requestEntity, ReportResponse.class).b();
		} catch (org.a.e.a.b_2 e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
		
	}
	/**
	 * Prepends string and resource converters so the form parts are written before the default
	 * converters are tried.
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
	private void addParts(org.a.d.f<String, Object> mpMap){
		// The reason is added even when null.
		mpMap.a("message", reason);
	}
}
