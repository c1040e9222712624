/*
 * Fills the two lists set up by BaseSearchActivity. lvRecommend shows recommendations that are
 * loaded once, in the background, when the screen is set up. listView shows search results taken
 * from the local contact table. onSearchChange picks which of the two is visible from the typed
 * text. doSearch runs inside the search task: it fetches a page of matches and the total count,
 * and marks each match as followed or not.
 */
package com.nd.android.u.cloud.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.adapter.SearchFriendAdapter;
import com.nd.android.u.cloud.view.widge.SearchFriendView;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.CommonFriendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds people to follow: before anything is typed, the people the user may know (through common
 * friends); then the contacts whose name matches, marked when the user already follows them.
 */
public class SearchMyFriendActivity extends BaseSearchActivity {
	/**
	 * Shared by the anonymous adapter and the loading task; only the task's addAll fills it, and
	 * the adapter reads it directly.
	 */
	private final ArrayList<CommonFriendInfo> recommendList = new ArrayList<CommonFriendInfo>();
	private BaseAdapter recommendAdapter;

	@Override
	public void setTitle() {
		titleText.setText("查找朋友");
	}

	@Override
	protected void initComponentValue() {
		adapter = new SearchFriendAdapter(this, contractList, this);
		listView.setAdapter(adapter);
		listView.setVisibility(View.GONE);
		recommendAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return recommendList.size();
			}

			@Override
			public Object getItem(int position) {
				return recommendList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// A row view is created only when none can be reused; every call, new or
					// reused, rebinds it through initComponentValue with the item at this
					// position.
					convertView = new SearchFriendView(SearchMyFriendActivity.this, 1, null);
				}
				((SearchFriendView) convertView).initComponentValue(recommendList.get(position));
				return convertView;
			}
		};
		((ListView) lvRecommend).setAdapter(recommendAdapter);
		lvRecommend.setVisibility(View.VISIBLE);
		GenericTask task = new GenericTask() {
			private List<CommonFriendInfo> list;

			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				// Runs off the main thread and asks for page 1 of up to PAGESIZE people with
				// common friends; a null answer becomes FAILED, so onPostExecute leaves the list
				// untouched.
				list = NdWeiboManager.getInstance(SearchMyFriendActivity.this).getCommonFriend(1, PAGESIZE);
				return list == null ? TaskResult.FAILED : TaskResult.OK;
			}

			@Override
			protected void onPostExecute(TaskResult result) {
				super.onPostExecute(result);
				if (result == TaskResult.OK) {
					// onPostExecute runs on the main thread, so the list the adapter reads is
					// changed here and not in the background step.
					recommendList.addAll(list);
					recommendAdapter.notifyDataSetChanged();
				}
			}
		};
		task.setListener(new TaskAdapter() {
		});
		task.execute(new TaskParams());
	}

	@Override
	public void onSearchChange(String searchstr) {
		// Whitespace-only text counts as no search: "  " hides the results, shows the
		// recommendations again and does not start the base search.
		boolean searching = searchstr != null && searchstr.trim().length() > 0;
		listView.setVisibility(searching ? View.VISIBLE : View.GONE);
		lvRecommend.setVisibility(searching ? View.GONE : View.VISIBLE);
		if (searching) {
			super.onSearchChange(searchstr);
		}
	}

	@Override
	public void doSearch(SearchUserTask task) {
		String key = TextHelper.getFliteStr(task.getKey());
		long uid = GlobalVariable.getInstance().getUid();
		List<SearchContract> list = DaoFactory.getInstance().getOapUserDao()
				.searchContracByKey(uid, getMoreflag ? pageNo + 1 : 0, PAGESIZE, key);
		// The total covers every match for the key, not just this page.
		task.setTempTotal(DaoFactory.getInstance().getOapUserDao().getSearchContracByKeySize(uid, key));
		if (list != null) {
			NdWeiboManager manager = NdWeiboManager.getInstance(this);
			for (SearchContract contract : list) {
				// The user's own entry counts as followed; every other match is checked with
				// checkUidIsMyFolling, one call per contact.
				contract.setIsFriend(contract.getFid() == uid || manager.checkUidIsMyFolling(contract.getFid()));
			}
			task.addAll(list);
		}
	}

	@Override
	public void onSearchCancel() {
		finish();
	}
}
