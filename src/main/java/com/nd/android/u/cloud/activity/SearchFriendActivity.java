/*
 * Searches the current user's contacts by key in pages of 20, using the shared search flow of the
 * base class. Results appear in the main list while the recommendation list stays hidden.
 */
package com.nd.android.u.cloud.activity;

import android.view.View;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.adapter.SearchFriendAdapter;

import java.util.List;

public class SearchFriendActivity extends BaseSearchActivity {
    @Override
    public void setTitle() {
        titleText.setText("搜索联系人");
    }

    @Override
    protected void initComponentValue() {
        adapter = new SearchFriendAdapter(this, contractList, this);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        lvRecommend.setVisibility(View.GONE);
        // Starts an initial search with an empty key as soon as the list is set up.
        searchUser(false, "");
    }

    @Override
    public void doSearch(SearchUserTask task) {
        // The key is passed through TextHelper.getFliteStr before it is used for the page query
        // and the count.
        String filestr = TextHelper.getFliteStr(task.getKey());
        List<SearchContract> searchcontractList;
        // Loading more fetches page pageNo + 1. A new search instead fetches from 0, clears the
        // earlier results and records the total match count.
        if (getMoreflag) {
            searchcontractList = DaoFactory.getInstance().getOapUserDao()
                    .searchContracByKey(GlobalVariable.getInstance().getUid(), pageNo + 1, 20, filestr);
        } else {
            searchcontractList = DaoFactory.getInstance().getOapUserDao()
                    .searchContracByKey(GlobalVariable.getInstance().getUid(), 0, 20, filestr);
            task.clearList();
            int total = DaoFactory.getInstance().getOapUserDao().getSearchContracByKeySize(GlobalVariable.getInstance().getUid(), filestr);
            task.setTempTotal(total);
        }
        if (null != searchcontractList) {
            task.addAll(searchcontractList);
        }
    }

    @Override
    public void onSearchCancel() {

    }
}
