package com.selvezo.android.app.request;

import com.selvezo.android.app.response.ResetPasswordResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.a.c.b_2;
import org.a.c.f;
import org.a.e.a.k;

/**
 * Asks the server to reset a password for the given email, sent with no app token.
 */
public class RetrievePasswordRequest extends BaseRequest<ResetPasswordResponse> {
	private static final String TAG="RETRIEVE_PASSWORD_REQUEST";
	private final String email;

	public RetrievePasswordRequest(String email) {
		super(ResetPasswordResponse.class);
		this.email=email;
	}
	@Override
	public ResetPasswordResponse loadDataFromNetwork() {
		b_2<?>  requestEntity = getHttpEntity();
		// The email is not URL-encoded, so a "+" in it would reach the server as a space.
		String url=getBASE_URL()+"/retrievepassword?email="+email+"&v=12";
		k template=getRestTemplate();
		ResetPasswordResponse response=null;
		// Errors are logged and result in a null response.
		try {
			response=template.a(url, f.POST, requestEntity, ResetPasswordResponse.class).b(); 
		} catch (org.a.e.a.b_2 e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
	}
}
