package com.selvezo.android.app.request.tags;

import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.request.BaseRequest;
import com.selvezo.android.app.response.FollowGarmentResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.a.c.b.c_2;
import org.a.c.b.i;
import org.a.c.b_2;
import org.a.c.f;
import org.a.c.j;
import org.a.e.a.k;

public class FollowGarmentsRequest extends BaseRequest<FollowGarmentResponse> {
    private final static String TAG = "FOLLOW_GARMENTS_REQUEST";
    private final Look2 look;
    private final List<String> garmentsIds;
    private final String apptoken;

    public FollowGarmentsRequest(Look2 look, List<String> garmentsIds, String apptoken) {
        super(FollowGarmentResponse.class);
        this.look = look;
        this.garmentsIds = garmentsIds;
        this.apptoken = apptoken;
    }

    @Override
    public FollowGarmentResponse loadDataFromNetwork() {
        b_2<?> httpEntity = getHttpEntity();
        String url = look.getActions().getWant().getUrlDo() + "?apptoken=" + apptoken;
        k restTemplate = getRestTemplate();
        addCustomMessageConverters(restTemplate);
        FollowGarmentResponse response;
        try {
            // the app token is masked before logging
            Analytics.logDebug(TAG, url.replaceAll("apptoken=[^&]*", "apptoken=***"));
            response = restTemplate.a(url, f.POST, httpEntity, FollowGarmentResponse.class).b();
        } catch (org.a.e.a.b_2 e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
            response = null;
        }
        return response;
    }

    /**
     * Puts JSON and form converters ahead of the template's existing ones so they are tried first.
     */
    private void addCustomMessageConverters(k restTemplate) {
        c_2 json = new c_2();
        i form = new i();
        List myList = new ArrayList<>();
        myList.add(json);
        myList.add(form);
        // Existing converters are kept after the two added ones, not replaced.
        myList.addAll(restTemplate.c());
        restTemplate.a(myList);
    }

    @Override
    protected b_2<?> getHttpEntity() {
        org.a.c.c_2 httpHeaders = new org.a.c.c_2();
        addAuthAndUserAgentHeaders(httpHeaders);
        httpHeaders.a(j.m);
        org.a.d.f<String, Object> parts = new org.a.d.f<>();
        addParts(parts);
        return new b_2<>(parts, httpHeaders);
    }

    private void addParts(org.a.d.f<String, Object> parts) {
        // The ids go as one comma-joined field, e.g. ["1","2"] becomes "1,2".
        parts.a("garment_id_list", org.apache.a.b.b_2.a(garmentsIds, ","));
    }
}
