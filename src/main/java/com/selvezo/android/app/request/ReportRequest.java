/*
 * Sends a report as a multipart POST to the address returned by the Action's getUrlDo, with the
 * app token and version appended as a query. It returns the parsed ReportResponse, or null on an
 * HttpClientErrorException. The body holds a single message part carrying the reason text, and the
 * form and string converters are placed ahead of the template's own before the exchange.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.response.ReportResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class ReportRequest extends BaseRequest<ReportResponse> {
	private static final String TAG="REPORT_REQUEST";
	private final String app_token;
	private final String reason;
	private final Action report;

	/**
	 * report supplies the target address and reason supplies the text to send.
	 */
	public ReportRequest(String app_token,Action report, String reason) {
		super(ReportResponse.class);
		this.app_token=app_token;
		this.report=report;
		this.reason=reason;
	}
	@Override
	public ReportResponse loadDataFromNetwork() {
		HttpEntity<?>  requestEntity = getHttpEntity();
		
		// getUrlDo must return an address without a query of its own, since "?apptoken=" is
		// appended directly; a value already containing "?" would end up with two.
		String url=report.getUrlDo()+"?apptoken="+app_token+"&v=12";
		RestTemplate restTemplate=getRestTemplate();
		addCustomMessageConverters(restTemplate);
		ReportResponse response=null;
		try {
			response=restTemplate.exchange(url, HttpMethod.POST, requestEntity, ReportResponse.class).getBody();
		} catch (org.springframework.web.client.HttpClientErrorException e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
		
	}
	/**
	 * Prepends form and string converters so the form parts are written before the default
	 * converters are tried.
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
		// The reason is the only part, and it is added even when null, so the body always has a
		// message entry.
		mpMap.add("message", reason);
	}
}
