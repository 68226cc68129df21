package com.selvezo.android.app.request;

import com.selvezo.android.app.response.SignoutResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.a.c.b_2;
import org.a.c.f;
import org.a.e.a.k;

/**
 * Signing out unregisters the device with a DELETE on the same endpoint used for registration.
 */
public class SignOutRequest extends BaseRequest<SignoutResponse> {
	private static final String TAG="SIGNOUT_REQUEST";
	private final String apptoken;
	public SignOutRequest(String apptoken) {
		super(SignoutResponse.class);
		this.apptoken=apptoken;
	}

	@Override
	public SignoutResponse loadDataFromNetwork() {
		b_2<?>  requestEntity = getHttpEntity();
	

		String url=getBASE_URL()+"/me/device/register?apptoken="+apptoken+"&v=12";
		k restTemplate = getRestTemplate();
		SignoutResponse response=null;
		try {
			response=restTemplate.a(url, f.DELETE, requestEntity, SignoutResponse.class).b();
		} catch (org.a.e.a.b_2 e) {
			// The prefix has no separator, so the message follows "Error during logout" directly.
			Analytics.logDebugError(TAG, "Error during logout"+e.getLocalizedMessage(), e);
		}
		return response;
	}
}
