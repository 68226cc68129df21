package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.ReportResult;

/**
 * Result of a report.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportResponse extends BaseResponse<ReportResult> {
}
