package com.selvezo.android.app.request;

import com.selvezo.android.app.response.PictureUploadResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.a.c.b.c_2;
import org.a.c.b.i;
import org.a.c.b_2;
import org.a.c.f;
import org.a.c.j;
import org.a.d.g;
import org.a.e.a.k;

/**
 * Sends a picture either as a remote URL or as a local file part, as a POST to /look/upload.
 */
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
		b_2<?>  requestEntity = getHttpEntity();		
		String url=getBASE_URL()+"/look/upload?apptoken="+apptoken+"&v=12";
		k restTemplate=getRestTemplate();
		
		c_2 stringConverter = new c_2();
		i resourceConverter = new i();

		// The string and resource converters go first so they are tried before the template's
		// existing ones when writing the parts.
		List listEcnoders= new ArrayList();
		listEcnoders.add(stringConverter);
		listEcnoders.add(resourceConverter);
		listEcnoders.addAll(restTemplate.c());
		restTemplate.a(listEcnoders);
		
		PictureUploadResponse response=null;
		try {
			response=restTemplate.a(url, f.POST, requestEntity, PictureUploadResponse.class).b();
		} catch (org.a.e.a.b_2 e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
	}

    /**
     * Hash codes can collide, so two different paths may share a cache key; a null path throws.
     */
    public static Integer getCacheKey(String path){
    	return path.hashCode();
    }
	@Override
	protected b_2<?> getHttpEntity() {
		org.a.c.c_2 h = new org.a.c.c_2();
		addAuthAndUserAgentHeaders(h);
		h.a(j.m);
		// remote pictures are sent by url, local files as a picture part
		if(path.startsWith("http")){
			org.a.d.f<String, Object> mpMap = new org.a.d.f<String, Object>();
			mpMap.a("url", path);
			return new b_2<org.a.d.f<String, Object>>(mpMap, h);
		}else{
			g mpMap = new org.a.d.f<String,Object>();
			mpMap.a("picture", new org.a.b.a.c_2(path.replace("file://", "")));
			return new b_2<g>(mpMap, h);
		}
	}
}
