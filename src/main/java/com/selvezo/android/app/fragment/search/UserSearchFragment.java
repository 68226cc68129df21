/*
 * User search tab: UserSearchRequest results become UserInfoVM rows in a UserAdapter whose
 * callbacks come to this fragment. Apart from the request class, the "user" key label and a
 * separate conversion helper, it works like the brand search.
 */
package com.selvezo.android.app.fragment.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.selvezo.android.app.adapter.UserAdapter;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.UserInfoVM;
import com.selvezo.android.app.model.SearchUserResult;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.request.search.BaseSearchRequest;
import com.selvezo.android.app.request.search.UserSearchRequest;
import com.selvezo.android.app.response.search.UserSearchResponse;

import java.util.ArrayList;
import java.util.List;

public class UserSearchFragment extends BaseSearchFragment<User, SearchUserResult, UserSearchResponse>
        implements UserAdapter.UserAdapterListener {

    @Override
    protected List<BaseViewModel> toViewModels(List<User> content) {
        // Delegates to convertToViewModels, which does the same mapping as the brand tab.
        return convertToViewModels(content);
    }

    @Override
    protected String getCacheKey(String query) {
        // The "user" label is what differs from the brand tab, which passes "brand" to its helper.
        return UserSearchRequest.getCacheKey(query,"user");
    }


    @Override
    public BaseSearchRequest<UserSearchResponse> createRequest() {
        // A new request on each call, since loadPage initializes and executes the one it creates.
        return new UserSearchRequest();
    }

    @Override
    public RecyclerView.Adapter createAdapter(Context context, ArrayList<BaseViewModel> items) {
        return new UserAdapter(items, this);
    }

    @Override
    public Class<UserSearchResponse> getResponseClass() {
        return UserSearchResponse.class;
    }


    protected ArrayList<BaseViewModel> convertToViewModels(List<User> userInfos) {
        ArrayList<BaseViewModel> tmpLists = new ArrayList<>();
        // One row per user, keeping input order; an empty list gives an empty result.
        for (User userInfo : userInfos) {
            tmpLists.add(new UserInfoVM(userInfo));
        }
        return  tmpLists;
    }

}
