/*
 * Searches recent conversations and the local contact database as the user types, shows the
 * matches in a list, and opens a chat, profile or message list when a row is tapped. Each text
 * change reaches onSearchChange, which resets paging and calls searchUser. That starts a
 * SearchUserTask whose background step runs doSearch, and the listener then passes the task's list
 * to the adapter through showListView. Scrolling to the bottom while idle calls moreSearchFriend,
 * which reruns the same task in append mode for the next database page. key, pageNo, getMoreflag
 * and filterlist are read by the background search and written on the UI thread, so a new search
 * cancels any running task first.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.ui.SystemMsgListActivity;
import com.nd.android.u.chat.ui.widge.ResizeLayout;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.utils.TextHelper;
import com.nd.android.u.cloud.ui.adapter.SearchRecentContactAdapter;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.view.widge.SearchBarWidget;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses can override hideRecentContactListView to hide their own list whenever search results
 * are shown.
 */
public class RecentContactHeaderActivity extends Activity implements SearchBarWidget.OnSearchListener,ResizeLayout.OnResizeListener{

	protected RelativeLayout headerLayout;
	protected ListView searchListView;
	protected SearchRecentContactAdapter searchRecentContactAdapter;
	protected SearchBarWidget mSearchBarWidget;
	protected ResizeLayout resizeLayout;
	protected GenericTask mSearchUserTask;
	/**
	 * Match count for the current key: recent-contact hits plus the database count. Only a fresh
	 * search sets it, and it is compared with the list size to decide when paging ends.
	 */
	protected int total = 0;
	/**
	 * Number of pages appended for the current key; a new key resets it to 0, each successful
	 * append increments it, and doSearch asks the database for page pageNo+1.
	 */
	protected int pageNo = 0;
	/**
	 * Rows requested per database query; the first result also shows the load-more footer only
	 * when its total exceeds 20.
	 */
	protected final static int maxSize = 20;
	/**
	 * Once the list holds this many rows, scrolling no longer loads pages and an append removes
	 * the footer.
	 */
	protected final static int maxListSize = 500;
	protected final int pos = maxSize;
	/**
	 * True while an append search is in flight, so the scroll listener does not start a second
	 * one.
	 */
	protected boolean isloading = false;
	/**
	 * Read both in doSearch and in the listener to choose between appending a page and replacing
	 * the whole list.
	 */
	protected boolean getMoreflag;
	protected List<Object> contractList;
	protected LinearLayout no_user_list_foot_layout,getMoreView;
	/**
	 * False while the list is touch-scrolled or flung, true once idle; handed to the adapter on
	 * each refresh.
	 */
	protected boolean canLoadHeader = true;
	/**
	 * Uids of users already matched among recent contacts, passed to every database query so they
	 * are not listed twice. Only a fresh search rebuilds it, so appended pages keep excluding the
	 * same uids.
	 */
	private ArrayList<Long> filterlist = new ArrayList<Long>();
	protected TextView titleText;
	private String key;
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		return super._onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the screen starts, the search text is cleared and the result list hidden.
		mSearchBarWidget.clearEditText();
		switchList(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		mSearchBarWidget.clearEditText();
	}
	
	protected void switchList(boolean show) {
		if (show) {
			searchListView.setVisibility(View.VISIBLE);
		} else {
			searchListView.setVisibility(View.GONE);
			no_user_list_foot_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		this.titleText = (TextView) this.findViewById(R.id.header_text_title);
		this.headerLayout = (RelativeLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.recent_header);
		this.mSearchBarWidget = (SearchBarWidget) findViewById(com.nd.android.u.oap.zxedu.R.id.search_bar);
		this.mSearchBarWidget.setOnSearchListener(this);
		this.searchListView = (ListView) findViewById(com.nd.android.u.oap.zxedu.R.id.recentcontact_search_list);
		this.searchListView.setCacheColorHint(0);
		this.searchListView.setDivider(null);
		this.resizeLayout = (ResizeLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.resize_layout);
		searchRecentContactAdapter = new SearchRecentContactAdapter(this);
		searchListView.setAdapter(searchRecentContactAdapter);
		// Inflated once but not attached; it becomes a list footer only when a fresh search finds
		// more than 20 matches.
		getMoreView = (LinearLayout) LayoutInflater.from(this).inflate(com.nd.android.u.oap.zxedu.R.layout.search_more_list_foot, null);
		this.no_user_list_foot_layout = (LinearLayout) findViewById(com.nd.android.u.oap.zxedu.R.id.no_user_list_foot_layout);
	}
 
	

	protected void setActivityTitle(String title) {
		titleText.setText(title);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		resizeLayout.setOnResizeListener(this);
		searchListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions at or past the data size belong to the footer. With 20 rows
						// the footer sits at position 20, so tapping it does nothing.
						if (position >= contractList.size()) {
							return;
						}
						Object recentobj = contractList.get(position);
						gotoActivity(recentobj);
					}
				});
		searchListView.setOnScrollListener(onScrollListener);
	}
	
	@Override
	public void onSearchCancel() {

	}

	@Override
	public void onSearchChange(String searchstr) {
		key = searchstr;
		// A blank or whitespace-only key cancels any running search and hides the results instead
		// of querying.
		if (searchstr == null || "".equals(searchstr.trim())) {
			if (mSearchUserTask != null
					&& mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
				mSearchUserTask.cancel(true);
			}
			switchList(false);
		} else {
			// A new key restarts paging and drops the footer before the fresh search decides
			// whether it is needed again.
			pageNo = 0;
			total = 0;
			searchListView.removeFooterView(getMoreView);
			searchUser(false);
		}
	}

	private void gotoActivity(Object recentobj) {
		if (recentobj != null) {
			// Database rows with uapuid 0, or the current user's own entry, open the profile
			// screen; any other row opens a one-to-one chat keyed by fid.
			if (recentobj instanceof SearchContract) {
				SearchContract user = (SearchContract) recentobj;
				long uapuid = user.getUapuid();
				long fid = user.getFid();
				if ((uapuid == 0) || (fid == GlobalVariable.getInstance().getUid()))
		        {
		           PubFunction.toTweetProfileActivity(this, fid);
		        }
		        else
		        {
					Intent intent = new Intent(this, ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("fid", fid);
					intent.putExtras(bundle);
					startActivity(intent);
		        }
			} else {
				// Every other row is a recent contact, and its type picks the target screen and
				// the id extra it receives.
				Contact contact = (Contact) recentobj;
				Intent intent = null;
				Bundle bundle = new Bundle();
				switch(contact.getType()) {
				case 0: // user
					intent = new Intent(this,ChatActivity.class);
					bundle.putLong("fid", contact.getFid());
					break;
				case 1: // group
					intent = new Intent(this,ChatActivity.class);
					bundle.putLong("gid", contact.getGid());
					break;
				case 4: // discussion group
					intent = new Intent(this,ChatActivity.class);
					bundle.putLong("gid", contact.getGid());
					bundle.putInt("grouptype", ChatGroup.getDiscussionGroupType());
					break;
				case 2: // department
					intent = new Intent(this,ChatActivity.class);
					bundle.putLong("deptid", contact.getGid());
					break;
				case 3: // class
					intent = new Intent(this,ChatActivity.class);
					bundle.putLong("classid", contact.getGid());
					break;
				// App messages put their extras on the intent directly; the empty bundle is still
				// merged below.
				case 100: // app message
					intent = new Intent(this,AppMessageListActivity.class);
					int appid = contact.getAppid();
					String code = contact.getCode();
					intent.putExtra("appid", appid);
					intent.putExtra("code", code);
					break;
				case -1: // system message
					intent = new Intent(this,SystemMsgListActivity.class);
					break;
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {

	}

	protected TaskListener mSearchUserTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				SearchUserTask searchTask = (SearchUserTask) task;
				// Append mode adds the new page to the rows already shown rather than replacing
				// them.
				if (getMoreflag) {
					if (contractList == null) {
						contractList = new ArrayList<Object>();
					}
					contractList.addAll(searchTask.getTempList());
					isloading = false;
					pageNo++;
					showListView(true);
					
					
					// The footer goes once every match is loaded or the cap is hit. Example: total
					// 45 and list sizes 23, then 43, then 45; after the second append the size
					// equals total and the footer is removed.
					if(total == contractList.size() || contractList.size() >= maxListSize){
						searchListView.removeFooterView(getMoreView);
					}
					
				} else {
					// A fresh search replaces the list and total. When total is 0, the no-result
					// footer is shown instead.
					total = searchTask.getTempTotal();
					contractList = searchTask.getTempList();
					if (total == 0) {
						showListView(false);
					} else {
						 if(total > 20){
					          showListView(true);
					          // The adapter is set again after the footer is added so the ListView
					          // wraps it with the footer view.
					          searchListView.addFooterView(getMoreView);
					          searchListView.setAdapter(searchRecentContactAdapter);
					        }else{
					          showListView(true);
					        }
						
					}
				}
			}else{
				// On failure the list is left unchanged; clearing isloading lets the next idle
				// scroll retry the append.
				if (getMoreflag) {
					isloading = false;
				}
			}
		}
	};

	/**
	 * isloading follows moreflag, so a fresh search never blocks paging. A new task object is
	 * created for each run.
	 */
	public void searchUser(boolean moreflag) {
		getMoreflag = moreflag;
		isloading = moreflag;
		if (mSearchUserTask != null
				&& mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchUserTask.cancel(true);
		}
		mSearchUserTask = new SearchUserTask();
		mSearchUserTask.setListener(mSearchUserTaskListener);
		TaskParams params = new TaskParams();
		mSearchUserTask.execute(params);
	}

	/**
	 * Holds one run's results: doSearch fills tempList and tempTotal in the background, and the
	 * listener reads them in onPostExecute.
	 */
	protected class SearchUserTask extends GenericTask {
		private List<Object> tempList = new ArrayList<Object>();
    	private int tempTotal = 0;
    	public int getTempTotal() {
			return tempTotal;
		}
		public List<Object> getTempList() {
			return tempList;
		}
		
		public void clearList(){
    		tempList.clear();
    	}
    	
    	public void addAll(List<SearchContract> list){
    		tempList.addAll(list);
    	}
    	
    	public void addAllRecent(List<Contact> list){
    		tempList.addAll(list);
    	}
    	
    	public void setTempTotal(int total){
    		tempTotal = total;
    	}
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			doSearch(this);
			return TaskResult.OK;
		}
	}
	/**
	 * Runs on the task's background thread. In append mode it queries only the next database page.
	 * A fresh search lists recent-contact hits first, then database page 0, and sets the total to
	 * the database count plus the recent hit count. Example: 3 recent hits and a count of 42 give
	 * a total of 45. Each database row then gets its friend flag.
	 */
	public void doSearch(SearchUserTask task) {
		String filestr = TextHelper.getFliteStr(key);
    	List<SearchContract> searchcontractList = null;
    	
    	if (getMoreflag) {
    		searchcontractList = DaoFactory.getInstance().getOapUserDao().searchFilterContracByKey(GlobalVariable.getInstance().getUid(), pageNo+1, maxSize,filestr, filterlist);
    	} else {
    	  	ArrayList<Contact> recentlist = getRecentContactList(filestr);
        	task.clearList();
        	int recentsize = 0;
        	if(recentlist != null){
        		recentsize = recentlist.size();
        		task.addAllRecent(recentlist);
        	}
        	searchcontractList = DaoFactory.getInstance().getOapUserDao().searchFilterContracByKey(GlobalVariable.getInstance().getUid(),0, maxSize, filestr, filterlist);
        	int total = DaoFactory.getInstance().getOapUserDao().getSearchFilterContracByKeySize(GlobalVariable.getInstance().getUid(), filestr, filterlist);
        	task.setTempTotal(total + recentsize);
    	}
    	if(searchcontractList!=null){
    		NdWeiboManager manager = NdWeiboManager.getInstance(this);
    		for(SearchContract contact:searchcontractList){
    			// The current user's own row is always marked as a friend; other rows are marked
    			// by whether the user follows that uid.
    			if (contact.getFid() == GlobalVariable.getInstance().getUid()) {
					contact.setIsFriend(true);
				} else {
			    	boolean flag = manager.checkUidIsMyFolling(contact.getFid());
			    	contact.setIsFriend(flag);
				}
    		}
    		task.addAll(searchcontractList);
    	}
		
	} 
	
	/**
	 * Clears and refills filterlist as a side effect, so it must run before the database queries
	 * in doSearch.
	 */
	private ArrayList<Contact> getRecentContactList(String search) {
		if (filterlist != null) {
			filterlist.clear();
		}
		ArrayList<Contact> list = new ArrayList<Contact>();
		List<Contact> recentlist = RecentContacts.getInstance().getRecentContactList();
		for (Contact contact : recentlist) {
			switch(contact.getType()) {
			case 0: // user
				OapUser user = UserCacheManager.getInstance().getUser(contact.getFid());
				if(user != null){
					// && binds tighter than ||, so each null check guards only its own contains.
					// Example: a user with no name but spell1 "zs" still matches "zs". A uid
					// matches only when equal to the whole key.
					if (user.getUserName() != null &&
							user.getUserName().contains(search) || 
							user.getSpell1() != null &&
							user.getSpell1().contains(search) ||
							user.getSpell2() != null &&
							user.getSpell2().contains(search) ||
							String.valueOf(user.getFid()).equals(search))
					{
						list.add(contact);
						// Only user matches are excluded from the database results; group-like and
						// message entries are not in that table.
						filterlist.add(contact.getFid());
					}
				}
				break;
			case 1: // group
				OapGroup group = GlobalVariable.getInstance().findGroupByGid(contact.getGid());
				if(group != null){
					if (group.getGroupName() != null && group.getGroupName().contains(search)) {
						list.add(contact);
					}
				}
				break;
			case 4: // discussion group
				group = GlobalVariable.getInstance().findGroupByGid(contact.getGid());
				if(group != null){
					if (group.getGroupName() != null && group.getGroupName().contains(search)) {
						list.add(contact);
					}
				}
				break;
			case 2: // department
				group = GlobalVariable.getInstance().findGroupByDeptid(contact.getGid());
				if(group != null){
					if (group.getGroupName() != null && group.getGroupName().contains(search)) {
						list.add(contact);
					}
				}
				break;
			case 3: // class
				group = GlobalVariable.getInstance().findGroupByClassGroup(contact.getGid());
				if(group != null){
					if (group.getGroupName() != null && group.getGroupName().contains(search)) {
						list.add(contact);
					}
				}
				break;
			case 100: // app message
				int appid = contact.getAppid();
				String code = contact.getCode();
				String appname = ObtainDetailProxy.getInstance().getAppName(appid, code);
				if(appname != null){
					if (appname.contains(search)) {
						list.add(contact);
					}
				}
				break;
			case -1: // system message
				// System-message entries match when the key is part of this fixed label text.
				String system = "系统消息";
				if (system.contains(search)) {
					list.add(contact);
				}
				break;
			}
			
		}
		return list;
	}

	protected AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				canLoadHeader = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				canLoadHeader = true;
				ListView listView = (ListView)view;
				int footerCount = listView.getFooterViewsCount();
				int size = view.getCount() - footerCount;
				// Compares the last data index with the last visible position, both less the
				// footers. Example: 20 rows plus 1 footer gives count 21 and size 20; last visible
				// 20, minus 1, equals 19 = size-1, so the view is at the end.
				boolean isLast = (size - 1) == view.getLastVisiblePosition() -  footerCount;//总项目数减脚部等于可视区底部位置
				// Without a new page to load, the adapter is only refreshed with canLoadHeader now
				// true.
				if (isloading || searchRecentContactAdapter == null || !isLast || size >= maxListSize || size == total) {
					searchRecentContactAdapter.setCanLoadHeader(canLoadHeader);
					searchRecentContactAdapter.notifyDataSetChanged();
					return;
				}
				moreSearchFriend();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				canLoadHeader = false;
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	public void moreSearchFriend() {
		isloading = true;
		searchUser(true);
	}
	
	/**
	 * Shows the search results, or the no-result footer when hasData is false. It first calls the
	 * hideRecentContactListView hook.
	 */
	public void showListView(boolean hasData) {
		hideRecentContactListView();
		if (hasData) {
			searchRecentContactAdapter.setCanLoadHeader(canLoadHeader);
			searchRecentContactAdapter.setList(contractList);
			searchRecentContactAdapter.notifyDataSetChanged();
			searchListView.setVisibility(View.VISIBLE);
			no_user_list_foot_layout.setVisibility(View.GONE);
		} else {
			searchListView.setVisibility(View.GONE);
			no_user_list_foot_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Empty by default; subclasses fill it in.
	 */
	protected void hideRecentContactListView() {}
}
