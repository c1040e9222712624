/*
 * Lets the user search contacts, optionally limited to a class, and returns the picked username to
 * the caller formatted as a mention. onCreate sets up an avatar ImageFetcher, the list with a
 * loading footer and a keyword field. Each text change restarts doSearch at page 0, and reaching
 * the last row asks for the next page. doSearch cancels any running GetSearchFriendTask and starts
 * a new one that queries the user DAO in the background; its onPostExecute replaces or extends
 * mSearchcontractList, which the inner adapter reads directly. The fetcher is paused during
 * flings, and it is flushed and closed along with the activity lifecycle.
 */
package com.nd.android.u.weibo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.weibo.util.ImageCache;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.weibo.R;

import java.util.List;

public class ContactListActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher 
{
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * keyword and currentPage always hold the arguments of the most recent doSearch call, and the
	 * last-item listener uses them to fetch the next page.
	 */
	private String keyword = "";
	private ImageFetcher mAvatarFetcher;
	private FriendListAdapter mAdapter;
	/**
	 * Rows per page; a page shorter than this ends paging.
	 */
	private static final int PAGE_SIZE = 50;
	private PullToRefreshListView mlistView;
	private int currentPage = 0;
	/**
	 * Written by the task on the main thread and read by the adapter; it stays null until the
	 * first result arrives.
	 */
	private List<SearchContract> mSearchcontractList;
	private GetSearchFriendTask searchTask;
	private View footView;
	private TextView mtvNoFriendTip;
	private long classId = 0;
	private int classType=0;
	/**
	 * Filter passed to the DAO; it is null when no class is given.
	 */
	private int[] type;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化图片加载器
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);
		mAvatarFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.FaceImgtSize));	
		mAvatarFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mAvatarFetcher.setImageFadeIn(false);
		
		setContentView(com.nd.android.u.oap.zxedu.R.layout.weibo_at_search_list);
		
		findViewById(R.id.header_btn_left).setOnClickListener(this);
		((TextView)findViewById(R.id.header_text_title)).setText(com.nd.android.u.oap.zxedu.R.string.begin_to_search);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        mlistView = (PullToRefreshListView)findViewById(com.nd.android.u.oap.zxedu.R.id.people_search_result_list); // 搜索结果显示
        // Pull-to-refresh is disabled, so the view is used only for its last-item callback.
        mlistView.setMode(PullToRefreshBase.Mode.DISABLED);
        mtvNoFriendTip = (TextView)findViewById(com.nd.android.u.oap.zxedu.R.id.tv_no_friend_tip);
        // Example with PAGE_SIZE 50: after page 0 returns 50 rows, 50 >= 50, so page 1 is
        // requested; if page 1 adds 23 rows, the list holds 73, 73 < 100, and no further page is
        // requested.
        mlistView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// The next page is requested only when the last loaded page was full and no search is running.
				if(mSearchcontractList != null && mSearchcontractList.size() >= (currentPage + 1) * PAGE_SIZE
						&& (searchTask == null || searchTask.getStatus() == AsyncTask.Status.FINISHED))
				doSearch(keyword, ++currentPage);
			}
		});
        footView = inflater.inflate(com.nd.android.u.oap.zxedu.R.layout.list_view_footer, null);
        footView.setSelected(false);
        mlistView.getRefreshableView().addFooterView(footView, null, false);
        mlistView.setOnScrollListener(this);
    	mAdapter = new FriendListAdapter();
    	mlistView.setAdapter(mAdapter);
    	mlistView.setOnItemClickListener(this);
    	
    	EditText edtKeyword = (EditText) findViewById(com.nd.android.u.oap.zxedu.R.id.keyword);
    	edtKeyword.addTextChangedListener(this);
    	
    	// classId and classType come from the saved state after recreation and from the launching
    	// intent otherwise; both default to 0.
    	if(savedInstanceState!=null){
    		classId = savedInstanceState.getLong("classId", 0);
    		classType = savedInstanceState.getInt("classType", 0);
    	}else{
    	   classId = getIntent().getLongExtra("classId", 0);
    	   classType = getIntent().getIntExtra("classType", 0);
    	}
    	// type[0] is 1 whenever a class is given, while type[1] is 2 for classType 5, 3 for
    	// classType 6, and stays 0 for any other value.
    	if(classId != 0){
    		type = new int[2];
    		type[0] = 1;
			if (classType == 5){
                
			   type[1] = 2;
			}else if(classType == 6){
				
				type[1] = 3;
			}
    	}
    	// The first search runs with the empty keyword and loads page 0.
    	doSearch(keyword, 0);
	}
	
	public void onClick(View view) 
	{	
		switch ( view.getId() ) 
		{
		case R.id.header_btn_left:
			finish();
			break;
		}
	}
	

	//列表item项点击处理
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{	
		// Positions count the header rows of the list, so the header count is subtracted before
		// indexing mSearchcontractList.
		int headerCount = ((ListView)parent).getHeaderViewsCount();
		String username = mSearchcontractList.get(position - headerCount).getUsername();
		Intent intent = new Intent();
		// The result is the username prefixed with @ and followed by a space, for example "@name
		// ".
		intent.putExtra("name", "@" + username + " ");
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onScroll(AbsListView parent, int firstVisiableItem, int visibleItemCount, int totalItemCount) 
	{}

	//滚动时不加载图片
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// Image work is paused only during a fling and resumes for any other scroll state.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) 
			mAvatarFetcher.setPauseWork(true);
		else 
			mAvatarFetcher.setPauseWork(false);
	}
	
	@Override
	protected void onResume() 
	{	
		super.onResume();
		mAvatarFetcher.setExitTasksEarly(false);
	}	
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// While paused, pending loads are told to stop and the cache is flushed; onResume turns
		// loading back on.
		mAvatarFetcher.setExitTasksEarly(true);
		mAvatarFetcher.flushCache();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		mAvatarFetcher.closeCache();
	}

	/**
	 * 好友列表
	 * 
	 */
    private class FriendListAdapter extends BaseAdapter 
    {
    	private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	public FriendListAdapter()
    	{}

    	
    	@Override
    	public int getCount()
    	{
    		// Returns 0 before the first result arrives, so the list can be attached before any
    		// search finishes.
    		return mSearchcontractList == null? 0 : mSearchcontractList.size();
    	}

    	@Override
    	public SearchContract getItem(int position) 
    	{
    		return mSearchcontractList.get(position);
    	}

    	@Override
    	public long getItemId(int position) 
    	{
    		return 0;
    	}
 
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) 
    	{
    	
    		// Recycled rows are reused as they are, and both child views are looked up again on
    		// each bind.
    		if (convertView == null) 
    			convertView = mInflater.inflate(com.nd.android.u.oap.zxedu.R.layout.weibo_at_search_list_item, null);

    		SearchContract contact = getItem(position);
    		
    		ImageView avatar = (ImageView) convertView.findViewById(R.id.user_item_img_face);
    		
    		// The avatar URL is built from the contact's fid and loaded through the shared
    		// fetcher, which may be paused during a fling.
    		mAvatarFetcher.loadImage(OapImageSupportCom.getFaceurl(contact.getFid()), avatar);	
    		TextView name = (TextView) convertView.findViewById(R.id.user_item_tx_name);
	
    		
    		name.setText (contact.getUsername());
  
    		return convertView;
    	} 
    }

    private void doSearch(String str, int currentPage) {
	    this.keyword = str;
	    this.currentPage = currentPage;
	    // Only a RUNNING task is cancelled; cancel(true) keeps its onPostExecute from running, so
	    // results for an older keyword cannot overwrite newer ones.
	    if(searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING)
	    {
	    	searchTask.cancel(true);
	    }
	    searchTask = new GetSearchFriendTask(str, currentPage);
	    searchTask.execute();	
    }
    
    private class GetSearchFriendTask extends AsyncTask<Void, Void, List<SearchContract>>
    {
    	private String searchString;
    	private int page=0;
    	public GetSearchFriendTask(String searchString, int page) {
			this.searchString = searchString;
			this.page = page;
    	 }
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// The footer is shown only while pages after the first are loading.
    		if(page != 0) //不是第一页
	    		footView.setVisibility(View.VISIBLE);
    	}
    	@Override
      	protected List<SearchContract> doInBackground(Void... arg0) 
      	{	
    	  // Runs off the main thread and passes the configured unit id and user id, the class
    	  // filter, the keyword, the page index and PAGE_SIZE.
    	  return DaoFactory.getInstance().getOapUserDao().searchClassUser(GlobalVariable.getInstance().getSysconfiguration().getOapUnitId(), GlobalVariable.getInstance().getSysconfiguration().getOapUid(),classId, type, searchString, page, PAGE_SIZE);
      	}

    	 @Override
        protected void onPostExecute(List<SearchContract> result)
         {
    		 if(page != 0) //不是第一页
    			 footView.setVisibility(View.GONE);
    		 
    		 // A null result changes nothing on screen.
    		 if(result != null){
    			
                // The no-contacts tip appears only when page 0 of an empty-keyword search is
                // empty; an empty result for a non-empty keyword still shows the list, which is
                // now empty.
                if(result.size() == 0 && searchString.equals("") && page ==0)
                {
                	mtvNoFriendTip.setVisibility(View.VISIBLE);
                	mlistView.setVisibility(View.GONE);
                	
                }
                else 
                {	
                	mtvNoFriendTip.setVisibility(View.GONE);
                	mlistView.setVisibility(View.VISIBLE);
                	// Page 0 replaces the list with the result, and later pages append to the
                	// existing list.
                	if(page == 0)
                		mSearchcontractList = result;
                	else
            			mSearchcontractList.addAll(result);
                	
                	mAdapter.notifyDataSetChanged();
                }
    		 }
         }
    }

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change restarts the search at page 0 using the full field text.
        doSearch(s.toString(), 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so that a recreated activity keeps its class filter.
		outState.putLong("classId", classId);
		outState.putInt("classType", classType);
		super.onSaveInstanceState(outState);
	}

}
