package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.AddGarmentResult;

/**
 * Result of adding a garment to a look.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddGarmentResponse extends BaseResponse<AddGarmentResult> {
}
