/*
 * Posts a tip for a garment of a look as a multipart POST to /tip/post and returns the parsed
 * PostTipResponse, or null on an HttpClientErrorException. One constructor copies the comment,
 * link and price data out of a Tip2 into the fields. The other sets only a comment and takes the
 * tip's id as the reply target. getHttpEntity then turns whichever fields are set into form parts
 * and skips the null ones.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Link;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Price2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.response.PostTipResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class PostTipRequest extends BaseRequest<PostTipResponse> {
	private static final String TAG="POST_TIP_REQUEST";
	private final int garmentId;
	private String title;
	private String price;
	private String url;
	private String currency;
	private String thumbnail;
	private String brand;
	private String comment;
	private final String lookId;
	private final String appToken;
	private boolean frame_disabled=false;
	private final String replyToId;
	/**
	 * Builds a tip from the content of tip: readTip fills the title, comment and link fields, and
	 * replyId becomes reply_to_link_id when it is not null.
	 */
	public PostTipRequest(int garmentId,String look,Tip2 tip,boolean frameDisabled,String replyId,String appToken) {
		super(PostTipResponse.class);
		this.garmentId=garmentId;
		this.lookId=look;
		this.frame_disabled=frameDisabled;
		this.appToken=appToken;
		this.replyToId=replyId;
		readTip(tip);
	}
	/**
	 * Builds a reply that sets only the garment, look, comment and reply target. frame_disabled
	 * stays false, and title, price, url, currency, thumbnail and brand stay null, so none of
	 * those parts is sent.
	 */
	public PostTipRequest(Look2 look,Garment2.Type garment,Tip2 tip,String comment,String appToken){
		super(PostTipResponse.class);
		garmentId=garment.getCode();
		lookId=look.getId();
		this.comment=comment;
		this.replyToId=tip.getId();
		this.appToken=appToken;
	}
	 
	private void readTip(Tip2 tip){
		// Title is always the empty string here, so tips built this way always send an empty title
		// part.
		this.title="";
		this.comment=tip.getComment();
		Link link = tip.getLink();
		if(link!=null){
			this.url=link.getUrl();
			this.thumbnail=link.getImageUrl();
			this.brand=link.getBrand();
			Price2 price = link.getPrice();
			// Without a price, both price and currency stay null and are left out of the form;
			// otherwise the value is sent as its String.valueOf text.
			if(price!=null){
				this.price=String.valueOf(price.getValue());
				this.currency=price.getCurrency();
			}
		}
	}

	@Override
	public PostTipResponse loadDataFromNetwork() {
		HttpEntity<?>  requestEntity = getHttpEntity();	
		String url=getBaseUrl()+"/tip/post?apptoken="+appToken+"&v=12";
		RestTemplate restTemplate=getRestTemplate();
		addCustomMessageConverters(restTemplate);
		PostTipResponse response=null;
		try {
			response=restTemplate.exchange(url, HttpMethod.POST, requestEntity, PostTipResponse.class).getBody();
		} catch (org.springframework.web.client.HttpClientErrorException e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
	}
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
		// garment_id is the only field sent unconditionally; an id of 0 is sent as "0".
		mpMap.add("garment_id", String.valueOf(this.garmentId));
		addPart(mpMap, "look_id", lookId);
		addPart(mpMap, "price", price);
		addPart(mpMap, "url", url);
		addPart(mpMap, "currency", currency);
		addPart(mpMap, "thumbnail", thumbnail);
		addPart(mpMap, "comment", comment);
		addPart(mpMap, "title", title);
		addPart(mpMap, "brand", brand);
		addPart(mpMap, "reply_to_link_id",replyToId);
		// The flag is sent only when true, as the string "true"; false is expressed by leaving the
		// part out.
		if(frame_disabled){
			mpMap.add("frame_disabled", String.valueOf(frame_disabled));
		}
	}	
	private void addPart(org.springframework.util.LinkedMultiValueMap<String, Object> mpMap,String key, Object value){
		if(value!=null)
			mpMap.add(key,value);
	}	
}
