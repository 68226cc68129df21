package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.NotificationPage;

/**
 * One page of the user's notifications.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationResponse extends BaseResponse<NotificationPage> {
}
