package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.UserList;

/**
 * One page of users (followers, likers, wanters...).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserListResponse extends BaseResponse<UserList> {
}
