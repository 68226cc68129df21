package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.TipSuggestion;

/**
 * Product details scraped from a URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScrapeUrlResponse extends BaseResponse<TipSuggestion> {
}
