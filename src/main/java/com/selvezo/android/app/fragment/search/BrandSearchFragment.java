/*
 * Brand search tab: user results from a BrandSearchRequest are shown as UserInfoVM rows in a
 * UserAdapter that reports back to this fragment.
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
import com.selvezo.android.app.request.search.BrandSearchRequest;
import com.selvezo.android.app.response.search.UserSearchResponse;

import java.util.ArrayList;
import java.util.List;

public class BrandSearchFragment extends BaseSearchFragment<User, SearchUserResult, UserSearchResponse>
    implements UserAdapter.UserAdapterListener {

    @Override
    protected List<BaseViewModel> toViewModels(List<User> content) {
        // One UserInfoVM per user, in input order; an empty list gives an empty list.
        ArrayList<BaseViewModel> viewModels = new ArrayList<>();
        for (User user : content) {
            viewModels.add(new UserInfoVM(user));
        }
        return viewModels;
    }

    @Override
    protected String getCacheKey(String query) {
        // Uses the shared request helper with the "brand" label where the user search passes
        // "user".
        return BaseSearchRequest.getCacheKey(query, "brand");
    }

    @Override
    public BaseSearchRequest<UserSearchResponse> createRequest() {
        // A new object on each call, because loadPage initializes and executes each request it
        // creates.
        return new BrandSearchRequest();
    }

    @Override
    public RecyclerView.Adapter createAdapter(Context context, ArrayList<BaseViewModel> items) {
        return new UserAdapter(items, this);
    }

    @Override
    public Class<UserSearchResponse> getResponseClass() {
        return UserSearchResponse.class;
    }
}
