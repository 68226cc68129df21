/*
 * Uploads a picture as a multipart POST to /look/upload, either by sending a remote address or by
 * attaching a local file. loadDataFromNetwork builds the body through the overridden
 * getHttpEntity. It then puts form and string converters in front of the template's own so the
 * multipart map can be written, and returns null on an HttpClientErrorException. getCacheKey
 * derives an Integer key from the path.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.PictureUploadResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class PictureUploadRequest extends BaseRequest<PictureUploadResponse> {
	private static final String TAG="PICTURE_UPLOAD_REQUEST";
	private final String path;
	private final String apptoken;

	public PictureUploadRequest(String path, String apptoken) {
		super(PictureUploadResponse.class);
		this.path=path;
		this.apptoken=apptoken;
	}

	@Override
	public PictureUploadResponse loadDataFromNetwork() {
		HttpEntity<?>  requestEntity = getHttpEntity();		
		String url=getBaseUrl()+"/look/upload?apptoken="+apptoken+"&v=12";
		RestTemplate restTemplate=getRestTemplate();
		
		FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
		StringHttpMessageConverter stringConverter = new StringHttpMessageConverter();

		// The form and string converters go first so they are tried before the template's
		// existing ones when writing the parts.
		List converters= new ArrayList();
		converters.add(formConverter);
		converters.add(stringConverter);
		converters.addAll(restTemplate.getMessageConverters());
		restTemplate.setMessageConverters(converters);
		
		PictureUploadResponse response=null;
		try {
			response=restTemplate.exchange(url, HttpMethod.POST, requestEntity, PictureUploadResponse.class).getBody();
		} catch (org.springframework.web.client.HttpClientErrorException e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
	}

    /**
     * Keys come from String.hashCode, so two different paths can share a key, and a null path
     * throws NullPointerException.
     */
    public static Integer getCacheKey(String path){
    	return path.hashCode();
    }
	@Override
	protected HttpEntity<?> getHttpEntity() {
		org.springframework.http.HttpHeaders h = new org.springframework.http.HttpHeaders();
		addAuthAndUserAgentHeaders(h);
		h.setContentType(MediaType.MULTIPART_FORM_DATA);
		// remote pictures are sent by url, local files as a picture part
		if(path.startsWith("http")){
			org.springframework.util.LinkedMultiValueMap<String, Object> mpMap = new org.springframework.util.LinkedMultiValueMap<String, Object>();
			mpMap.add("url", path);
			return new HttpEntity<org.springframework.util.LinkedMultiValueMap<String, Object>>(mpMap, h);
		}else{
			MultiValueMap mpMap = new org.springframework.util.LinkedMultiValueMap<String,Object>();
			mpMap.add("picture", new org.springframework.core.io.FileSystemResource(path.replace("file://", "")));
			return new HttpEntity<MultiValueMap>(mpMap, h);
		}
	}
}
