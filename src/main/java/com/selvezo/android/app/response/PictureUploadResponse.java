package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.PictureUpload;

/**
 * The temporary file created by a picture upload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PictureUploadResponse extends BaseResponse<PictureUpload> {
}
