/*
 * Shows two photo walls of user portraits, one for the friend tab (index 0) and one for the
 * organization tab (index 1), each as a waterfall page and as a grid page; a 3D flip of the
 * container swaps the two. Portraits are keyed by uid lists list1 and list2, which the two
 * ConditionUserList callbacks fill. In server order mode they come from paged server calls of
 * COUNT entries. In order mode 0 they come from the local follow list or the user database
 * instead. Messages 10 and 11 on the handler then pass each list to its grid. The
 * PhotoScreenCondition singleton holds the filter and its change flags, which onResume and handler
 * case 100 read and setChangedAfter clears. Typing in the search field starts a background task
 * whose listener fills candidate uids and dropdown names; the search-control button applies them
 * to the current tab.
 */
package com.nd.android.u.cloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.cloud.anim.Rotate3dAnimation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.manager.OapUnitManager;
import com.nd.android.u.cloud.ui.adapter.MainPagerAdapter;
import com.nd.android.u.cloud.ui.adapter.MyViewPager;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.ui.dialog.PhotoScreenDialog;
import com.nd.android.u.cloud.view.widge.waterfall.ConditionUserList;
import com.nd.android.u.cloud.view.widge.waterfall.ImageGridNextPageListener;
import com.nd.android.u.cloud.view.widge.waterfall.ImageGridView;
import com.nd.android.u.cloud.view.widge.waterfall.WaterFallLayout;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.viewpagerindicator.TitlePageIndicatorExl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *@desc 通讯录好友照片墙列表
 */
public class WaterFallActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = "WaterFallActivity";

	//第一个界面
	public static final int FIRST_VIEW = 0;
	//第二个界面
	public static final int SECOND_VIEW = 1;
	
	/**
	 * Key under which doSearch stores the typed text in TaskParams; both search tasks read back
	 * the same literal key "strNamePre".
	 */
	public static final String PARAM_NAME_PRE = "strNamePre";
	
	/**
	 * Number of uids asked for in each server call, for friends and for the organization list
	 * alike (16 * 3 = 48).
	 */
	private final int COUNT = 16 * 3;
	/**
	 * Empty-data texts passed to the WaterFallLayout and ImageGridView constructors, the first for
	 * the friend pages and the second for the organization pages.
	 */
	private final String NOFRIENDDATA = "暂无好友";
	private final String NOUNITDATA = "暂无校友";
	
	//当前显示界面
	protected int mCurrentItemId;
	/**
	 * Tags set on the two waterfall pages and the two grid pages in initData, so each page can be
	 * told apart by its tag.
	 */
	public static final String FIRST_INTENT_TAG="first";
	public static final String SECOND_INTENT_TAG="second";
	public static final String FIRST_GRID_INTENT_TAG="firstgridview";
	public static final String SECOND_GRID_INTENT_TAG="secondgridview";
	
	/**
	 * Container that applyRotation and SwapViews rotate; both pagers and indicators sit inside it,
	 * and only one pager is visible at a time.
	 */
	protected ViewGroup mContainer;
	private ArrayList<View> mListViews; // 瀑布流视图集合
	private ArrayList<View> mListGridViews;  //图片墙视图集合
	private ArrayList<String> mTitleList; // 标签页标题
	private MyViewPager pager;// 瀑布流页面
	/**
	 * Pager over the two ImageGridView pages; it shares mTitleList with pager, so index 0 is
	 * friends and index 1 is the organization in both.
	 */
	private MyViewPager gridPager;
	private TitlePageIndicatorExl indicator; //该Indicator是瀑布流的头indicator
	private TitlePageIndicatorExl gridIndicator;  
	
	/**
	 * Created anew on every filter click; onResume and onActivityResult call initComponentValue on
	 * the builder if one exists, and onDestroy dismisses the dialog if it is showing.
	 */
	protected Dialog mDialog;
	protected PhotoScreenDialog mBuilder;
	/**
	 * Column count given to both waterfall layouts.
	 */
	private final int COLUMN = 3;
	private WaterFallLayout mFirstView;
	private WaterFallLayout mSecondView;
	private ImageGridView mFirstGridView;
	private ImageGridView mSecondGridView;
	//需要弄一个list,这个list是数据，用于传递给GridView
	private ArrayList<Long> list1;
	/**
	 * list1 holds friend uids and list2 holds organization uids; the waterfall callbacks, the grid
	 * next-page listeners and handler cases 10/11 all read or append to these same objects, and
	 * the server paging paths lock on the list while filling it.
	 */
	private ArrayList<Long> list2;
	/**
	 * Offsets of the next server page; they are reset to 0 when a server-mode initData starts and
	 * grow by each response's array length.
	 */
	private int friendStart = 0;
	private int unitStart = 0;
	
	protected GenericTask mFlowerFriendNextPageTask;
	protected GenericTask mFlowerUserNextPageTask;
	
	//搜索相关
	private RelativeLayout m_rlHeader;
	private Button m_btnSearch;
	private Button m_btnFilt;
	private ImageView m_ivFiltAlready;
	private boolean m_bFriendSearched;
	/**
	 * Set once a search result has been applied to that tab's views; while set, closing the search
	 * or coming back to the tab reloads the waterfall with initWaterFall(true) and clears the
	 * flag.
	 */
	private boolean m_bXYSearched;
	
	private RelativeLayout m_rlSearch;
	
	private AutoCompleteTextView m_actvSearch;
	
	private Button m_btnClearInput;
	private Button m_btnSearchControl;
	private Button m_btnSwitchView;
	
	private ArrayList<AttentionUserInfo> m_searchedUser;
	/**
	 * Candidate uids from the latest completed friend search; the search-control button copies
	 * them into both friend views.
	 */
	private ArrayList<Long> mListSearchedFriends;
	
	//搜索用的task
	protected GenericTask mSearchUserTask;  //AsyncTask
	
    //保存根据名字搜索出来的校友信息
	private ArrayList<Long> mListSearchedXY;		
	//保存根据名字搜索到的名字
	private ArrayList<String> m_saSearchedName;    
	//u盟中搜索到的好友信息缓存
	private List<OapUser> m_foundXYUser;		
	
	/**
	 * Dropdown adapter of the search field; the search listeners give it fresh names through
	 * setStringArray.
	 */
	private AutoTextAdapater m_atAdapter;

	/**
	 * 刷新四个界面
	 */
	@Override
	public void handler_CMD_30010()
	{
		// Refreshes all four pages without touching the uid lists or the screen condition.
		mFirstView.refresh();
		mFirstGridView.refresh();
		mSecondView.refresh();
		mSecondGridView.refresh();
	}

	@Override
	public void handler_CMD_30011()
	{
		// Handled the same way as command 30010.
		handler_CMD_30010();
	}

	@Override
	public void handler_CMD_631()
	{
		super.handler_CMD_631();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waterfall);
		//初始化界面选择数据
		PhotoScreenCondition.getInstance().init();
		// initComponent must run first: it looks up the header buttons that initEvent wires, and
		// through initData it creates the views that the initWaterFall calls below load.
		initComponent();
		initEvent();
	    if(mFirstView!=null){
	        mFirstView.initWaterFall(true);   //第一次刷新数据
	    }
	    if(mSecondView!=null){
	    	mSecondView.initWaterFall(true);
	    }
		// Both pagers open on index 1, the organization page; mCurrentItemId itself changes only
		// through handler cases 0 and 1.
		if ( gridPager != null ) {
			gridPager.setCurrentItem(SECOND_VIEW);
		}
		if ( pager != null ) {
			pager.setCurrentItem(SECOND_VIEW);
		}
		FlurryAgent.onEvent("照片墙校友tab");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		//判断是否是重置筛选
		if(PhotoScreenCondition.getInstance().isReset())
		{
			//重新初始化， 然后刷新
			mSecondGridView.setList(new ArrayList<Long>());
			// Each of the three condition branches empties the organization grid and reloads the
			// organization waterfall; only one branch runs per resume because of the else-if
			// chain.
			if(mSecondView!=null){
				mSecondView.initWaterFall(true); 
			}
			// setChangedAfter clears the gender, order and unit flags but not the reset flag, so
			// the reset branch clears that flag itself on the next line.
			setChangedAfter();
			PhotoScreenCondition.getInstance().setReset(false);
		}
		else if ( PhotoScreenCondition.getInstance().isGenderChange() ) {
			//需要重新初始化，然后刷新
			mSecondGridView.setList(new ArrayList<Long>());
			if(mSecondView!=null){
				mSecondView.initWaterFall(true); 
			}
			setChangedAfter();
		}
		else if( PhotoScreenCondition.getInstance().isUnitConditionChanage() ){
			mSecondGridView.setList(new ArrayList<Long>());
			if(mSecondView!=null){
				mSecondView.initWaterFall(true); 
			}
			setChangedAfter();
		}

		// From here on the code runs on every resume, whichever branch above was taken, even if
		// none.
		if ( mFirstGridView != null ) {
			mFirstGridView.refresh();
		}
		if ( mSecondGridView != null ) {
			mSecondGridView.refresh();
		}
		if ( mBuilder != null ) {
			mBuilder.initComponentValue();
		}
		// The friend waterfall is reinitialized on every resume, and showTitleHeader closes the
		// search header and empties the search text.
		if ( mFirstView != null ) {
			mFirstView.initWaterFall(true);
			//分别处理两个界面返回的效果
			showTitleHeader();
			mFirstView.refresh();
		}
		if ( mSecondView != null ) {
			// The organization waterfall is reinitialized here only when its user list is non-null
			// and empty; a null list skips straight to refresh.
			if(mSecondView.getUserList()!=null && mSecondView.getUserList().size()==0)
				mSecondView.initWaterFall(true);
			mSecondView.refresh();
		}
	}
	
    /**
     * 初始化各个组件
     */
	@Override
	protected void initComponent() {
		m_rlHeader=(RelativeLayout)findViewById(R.id.waterfall_layout_header);
		m_btnSearch=(Button)findViewById(R.id.header_btn_search);
		m_btnFilt=(Button)findViewById(R.id.header_btn_filter);
		m_ivFiltAlready=(ImageView)findViewById(R.id.header_iv_filt_Already);
		m_bFriendSearched=false;
		m_bXYSearched=false;
		
		m_rlSearch=(RelativeLayout)findViewById(R.id.waterfall_layout_search);
		
		m_actvSearch=(AutoCompleteTextView)findViewById(R.id.header_text_search);
		
		m_btnClearInput=(Button)findViewById(R.id.header_btn_clear_input);
		m_btnSearchControl=(Button)findViewById(R.id.header_btn_search_control);
		m_btnSwitchView=(Button)findViewById(R.id.header_bt_switch_view);
		
		// All header and search views are found before initData, because initData sets the
		// dropdown adapter on m_actvSearch.
		mContainer = (ViewGroup) findViewById(R.id.container);
		// 设置此按钮属性为持久，否则会出现一些色斑
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		// initData builds mListViews, mListGridViews and mTitleList, which the two pager adapters
		// below need.
		initData();
		MainPagerAdapter waterfallAdapter = new MainPagerAdapter(mListViews,mTitleList);
		pager = (MyViewPager) findViewById(R.id.waterfall_layout_pager);
		gridPager = (MyViewPager) findViewById(R.id.waterfall_layout_grid_pager);
		pager.setAdapter(waterfallAdapter);    //设置好友和校友
		MainPagerAdapter gridAdapter = new MainPagerAdapter(mListGridViews, mTitleList);
		gridPager.setAdapter(gridAdapter);
		
		// 设置indicator
		/**
		 * 设置第一个indicator
		 */
		indicator = (TitlePageIndicatorExl) findViewById(R.id.waterfall_indicator);
		indicator.setViewPager(pager);
		indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
		// Both indicators get the activity handler, whose cases 0 and 1 record the selected tab in
		// mCurrentItemId and keep both indicators on the same tab.
		indicator.setmHandler(handler);  //给indicator设置handler
		
		/**
		 * 设置gridIndicator
		 */
		gridIndicator = (TitlePageIndicatorExl)findViewById(R.id.waterfall_indicator_grid);
		gridIndicator.setViewPager(gridPager);
		gridIndicator.setFooterIndicatorStyle((TitlePageIndicatorExl.IndicatorStyle.Underline));
		gridIndicator.setmHandler(handler);
	}
	

	/**
	 * 实现初始视图数据
	 */
	public void initData() {
		mTitleList = new ArrayList<String>();
		// Title order sets page order: friends at index 0 (FIRST_VIEW), organization at index 1
		// (SECOND_VIEW).
		mTitleList.add(getString(R.string.friend));
		mTitleList.add(getString(R.string.organization));

		mListViews = new ArrayList<View>();
		mListGridViews=new ArrayList<View>();
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int hegiht = display.getHeight();
		// Both waterfall widths work out to the shorter display side; for example a 720x1280
		// display gives 720 either way, while the grid views below get the raw width.
		mFirstView = new WaterFallLayout(this, width > hegiht ? hegiht : width, COLUMN,NOFRIENDDATA);
		// The waterfall asks friendCondition for its uid list and for further pages; the
		// organization waterfall uses unitCondition the same way.
		mFirstView.setConditionUserList( friendCondition );
		mFirstView.setTag(FIRST_INTENT_TAG);
		mListViews.add(mFirstView);
		mSecondView = new WaterFallLayout(this, width <= hegiht ? width : hegiht, COLUMN,NOUNITDATA);
		mSecondView.setConditionUserList( unitCondition );
		mSecondView.setTag(SECOND_INTENT_TAG);
		mListViews.add(mSecondView);
		
		mFirstGridView = new ImageGridView(this,width,NOFRIENDDATA);
		mFirstGridView.setTag(FIRST_GRID_INTENT_TAG);
		mListGridViews.add(mFirstGridView);
		
		mSecondGridView = new ImageGridView(this, width,NOUNITDATA);
		mSecondGridView.setTag(SECOND_GRID_INTENT_TAG);
		mListGridViews.add(mSecondGridView);
		
		// This adapter starts with no items, so the dropdown stays empty until a search listener
		// calls setStringArray.
		m_atAdapter=new AutoTextAdapater(this);
		m_actvSearch.setAdapter(m_atAdapter);
		
		// The grids page through their own listeners, which append to the same list1 and list2 as
		// the waterfall callbacks.
		mFirstGridView.setmListener(mImageGridFriendNextPageListener);
		mSecondGridView.setmListener(mImageGridUserNextPageListener);
	}

	/**
	 * 旋转容器，将WaterFallView和ImageGrid切换显示
	 * 
	 * @param position
	 *            container的孩子index
	 * @param start
	 *            动画起始角度[0,360]
	 * @param end
	 *            动画结束角度
	 */
	private void applyRotation(int position, float start, float end) {
		// 根据Y轴的旋转，使container位移
		final float centerX = mContainer.getWidth() / 2.0f;
		// The pivot is the container's centre, so the view turns on its vertical mid-line.
		final float centerY = mContainer.getHeight() / 2.0f;

		// First half of the flip, 0 to 90 degrees over 500 ms with depth 310; at 90 degrees the
		// container is edge-on, so DisplayNextView can swap the visible pager unseen before
		// SwapViews turns it back from 90 to 0.
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true); // 保持控件状态
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}


	/**
	 * 实现初始化事件处理
	 */
	@Override
	protected void initEvent() {
		// Every button click lands in onClick below, which tells them apart by view id.
		m_btnSearch.setOnClickListener(this);
		m_btnFilt.setOnClickListener(this);
		
		// Each text change may start a search task; see textWatcher.
		m_actvSearch.addTextChangedListener(textWatcher);
		
		m_btnClearInput.setOnClickListener(this);
		m_btnSearchControl.setOnClickListener(this);
		
		m_btnSwitchView.setOnClickListener(this);
		findViewById(R.id.header_layout_triangle).setOnClickListener(this);
	}
	
	/**
	 * 设置显示状态为不操作以后
	 */
	private void setChangedAfter()
	{
		// Clears the three change flags once a change has been applied; the reset flag is left as
		// it is.
		PhotoScreenCondition.getInstance().setGenderChange(false);
		PhotoScreenCondition.getInstance().setOrderChanged(false);
		PhotoScreenCondition.getInstance().setUnitConditionChanage(false);
	}
	
	/**
	 * 根据条件决定头部的显示（查找或者筛选）
	 */
	private void controlHeaderShown() {
		//判断是否是默认的筛选条件，
		if ( PhotoScreenCondition.getInstance().isDefaultCondition() ) {
			//默认就显示查找按钮
			m_btnSearch.setVisibility(View.VISIBLE);
			// With the default condition the search button shows; otherwise it is hidden and an
			// already-filtered marker shows in its place.
			m_ivFiltAlready.setVisibility(View.GONE);
		}else {
			m_btnSearch.setVisibility(View.GONE);
			m_ivFiltAlready.setVisibility(View.VISIBLE);
		}
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Brings the open filter dialog's controls in line with the current condition.
        if(mBuilder != null){
        	mBuilder.initComponentValue();
        }
    }
	
	/**
	 * 退出时销毁瀑布流视图并关闭对话框
	 */
	protected void onDestroy() {
	    // mListViews holds only the two WaterFallLayout pages, so each cast succeeds; the grid
	    // pages sit in mListGridViews and are not destroyed here.
	    if(mListViews!=null){
	       for(View view : mListViews){
                ((WaterFallLayout)view).onDestroy();
           }
	    }
	    if(mDialog!=null && mDialog.isShowing()){
	        mDialog.dismiss();
	    }
	    // The one search task field serves both tabs, so cancelling it stops whichever search is
	    // still pending.
	    if (mSearchUserTask != null) {
	        mSearchUserTask.cancel(true);
	    }
	    super.onDestroy();
	}
	
	/**
	 * 根据按钮ID实现处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_bt_switch_view:
		case R.id.header_layout_triangle:
			// A hidden waterfall indicator means the grid is showing, so the flip goes to the
			// waterfall (FIRST_VIEW); otherwise it goes to the grid (SECOND_VIEW).
			if ( indicator.getVisibility() == View.GONE ) {
				FlurryAgent.onEvent("照片墙瀑布流显示");
				applyRotation(FIRST_VIEW, 0, 90);
			}else {
				FlurryAgent.onEvent("照片墙九宫格显示");
				applyRotation(SECOND_VIEW, 0, 90);
			}
			break;
		case R.id.header_btn_search:
			FlurryAgent.onEvent("照片墙查找");
			showSearchHeader();
			break;

		case R.id.header_btn_filter:
			FlurryAgent.onEvent("照片墙条件过滤");
			// The dialog gets the current tab and the handler, whose case 100 applies changed
			// filter conditions to both waterfalls.
			mBuilder = new PhotoScreenDialog( this, mCurrentItemId ,handler);
			mDialog = mBuilder.create();
			mDialog.show();
			break;
		case R.id.header_btn_search_control:
		{
			// The same button confirms or cancels. With text present it applies the current tab's
			// latest candidate list to both the grid and the waterfall, and nothing happens if
			// that list is empty. With empty text it closes the search header and reloads the
			// tab's waterfall if a search had been applied.
			String strNameToSearch=m_actvSearch.getText().toString();
			if(strNameToSearch!=null && strNameToSearch.length()!=0){
				//候选名单中有没有和结果一致的，如果有就传递，没有就显示搜索Title
				if(mCurrentItemId==0)
				{
					// The candidates come from the most recent finished search, whose query may
					// differ from the text on screen if a newer search has not finished yet.
					if(mFirstGridView!=null && mListSearchedFriends!=null && mListSearchedFriends.size() != 0){
						mFirstGridView.setList(mListSearchedFriends);
						mFirstGridView.setSelection();
						mFirstView. setList(mListSearchedFriends);
						m_bFriendSearched=true;
					}
				}
				else
				{
					if(mSecondGridView!=null && mListSearchedXY!=null && mListSearchedXY.size() != 0){
						//九宫格视图
						mSecondGridView.setList(mListSearchedXY);
						mSecondGridView.setSelection();
						mSecondView.setList(mListSearchedXY);
						m_bXYSearched=true;
					}
				}
			}
			else
			{
				//隐去首部
				showTitleHeader();
				//将条件还原
				if(mCurrentItemId==0 && m_bFriendSearched )
				{
					if ( mFirstView != null ) {
						mFirstView.initWaterFall(true);
					}
					m_bFriendSearched=false;
				}
				else if(1==mCurrentItemId && m_bXYSearched )
				{
					if ( mSecondView != null ) {
						mSecondView.initWaterFall(true);
					}
					m_bXYSearched=false;
				}
			}
		}
		break;
		case R.id.header_btn_clear_input:
			// Setting empty text fires textWatcher, which also sets the cancel label when the text
			// really changes; the explicit setText covers a field that was already empty.
			m_actvSearch.setText("");
			m_btnSearchControl.setText(getString(R.string.search_cancel));
			break;
		}
	}
	

	/**
	 * 显示title
	 */
	private void showTitleHeader()
	{
		// The keyboard is hidden only when some view has focus and is attached to a window.
		if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null)
		{  
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if(m_rlHeader!=null&&m_rlSearch!=null)
		{
			m_rlHeader.setVisibility(View.VISIBLE);
			// Emptying the text fires textWatcher with length 0, which relabels the button and
			// starts no search.
			m_actvSearch.setText("");
			m_rlSearch.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示搜索头
	 */
	private void showSearchHeader()
	{
		if(m_rlHeader!=null&&m_rlSearch!=null)
		{
			// The header and the search bar swap visibility only when both are found; the focus
			// request and the keyboard toggle run in any case.
			m_rlHeader.setVisibility(View.GONE);
			m_actvSearch.setText("");
			m_rlSearch.setVisibility(View.VISIBLE);
		}
		//获取焦点且放出软键盘
		m_actvSearch.requestFocusFromTouch();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput switches the keyboard's current state rather than forcing it on.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 根据关键字搜索，然后筛选出候选名单
	 * @param strNameToSearch
	 */
	private void doSearch(String strNameToSearch)
	{
		//需要先确定现在是搜索好友还是校友，根据mCurrentItemId，0表示的是好友
		if(mCurrentItemId==0)
		{
			//我的好友
			if (mSearchUserTask != null && mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
				// A search still running is cancelled before a new one starts, so at most one
				// search task runs at a time.
				mSearchUserTask.cancel(true);
			}
			mSearchUserTask = new SearchFriendTask();
			mSearchUserTask.setListener(mSearchFriendTaskListener);
			TaskParams params = new TaskParams();
			// The query is read again from the field, not taken from the argument, so it matches
			// the text at the moment the task starts.
			params.put("strNamePre", m_actvSearch.getText().toString());
			mSearchUserTask.execute(params);
		}
		else
		{
			//同学校友
			if (mSearchUserTask != null && mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
				mSearchUserTask.cancel(true);
			}
			mSearchUserTask = new SearchXYTask();
			mSearchUserTask.setListener(mSearchXYTaskListener);
			TaskParams params = new TaskParams();
			params.put("strNamePre", m_actvSearch.getText().toString());
			mSearchUserTask.execute(params);
		}
	}
	

	/**
	 * 对搜索后的名单进行填充
	 * 
	 */
	public class AutoTextAdapater extends BaseAdapter implements Filterable
	{
		/**
		 * Dropdown adapter of the search field; its items are the names from the last search, and
		 * its filter passes them through whatever the typed text is.
		 */
		private LayoutInflater mInflater;
		ArrayList<String> m_saDropDownItems;	
		MyFilter myFilter;

		public AutoTextAdapater(Context context){
			mInflater = LayoutInflater.from(context);
		}

		public AutoTextAdapater(ArrayList<String> saDropDownItems,Context context)
		{
			m_saDropDownItems=saDropDownItems;
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Swapping the source list also resets the filter's cached list; otherwise the next
		 * filtering pass would still return the old names.
		 */
		public void setStringArray(ArrayList<String> saDropDownItems)
		{
			m_saDropDownItems=saDropDownItems;
			if(myFilter==null){
				myFilter=new MyFilter();
			}
			myFilter.resetContains();
		}
		

		/**
		 * The filter is created lazily and reused, so setStringArray and getFilter share one
		 * instance.
		 */
		public Filter getFilter()
		{
			if(myFilter==null){
				myFilter=new MyFilter();
			}
			return myFilter;
		}

		@Override
		public int getCount() 
		{
			// A null list counts as zero rows, so the dropdown can show before any search has
			// finished.
			return m_saDropDownItems==null?0:m_saDropDownItems.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return m_saDropDownItems==null?null:m_saDropDownItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Row views are reused: a fresh row is inflated once and keeps its TextView in a
			// ViewHolder tag for later calls.
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.auto_cplted_list_item, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.auto_cplted_list_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(m_saDropDownItems!=null)
			{
				holder.tvName.setText(m_saDropDownItems.get(position));
			}
			return convertView;
		}

		/**
		 * 
		 *定义自己的Filter
		 */
		class MyFilter extends Filter
		{
			/**
			 * Captures the item list at creation; performFiltering ignores the constraint and
			 * returns this whole list, because the search tasks have already matched the names.
			 */
			ArrayList<String> m_saContains=m_saDropDownItems;
			public void resetContains()
			{
				m_saContains=m_saDropDownItems;
			}
			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{
				FilterResults result = new FilterResults();
					//否则使用之前缓存的数据
				if(m_saContains!=null)
				{
					// With no cached list the result stays empty, with count 0 and no values.
					result.values = m_saContains;
					result.count = m_saContains.size();
				}
				return result;
			}
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) 
			{
				if(results!=null && constraint!=null)
				{
					// The result is copied, so later clear-and-refill of m_saSearchedName by the
					// search listeners does not change the rows shown until the next
					// setStringArray.
					ArrayList<String> saTemps=(ArrayList<String>)results.values;
					if(saTemps!=null)
					{
						//复制一份结果
						ArrayList<String> saTemps2=new ArrayList<String>();
						for(int i=0;i<saTemps.size();i++)
						{
							saTemps2.add(saTemps.get(i));
						}
						
						m_saDropDownItems=saTemps2;
						tempKeyString=constraint.toString();
					}
				}
				else
				{
					// With a null constraint or result the current items are cleared in place; if
					// they are still the listener's m_saSearchedName object, that list is emptied
					// too.
					if(m_saDropDownItems!=null){
						m_saDropDownItems.clear();
					}
				}
			}
		}//END class MyFilter

		String tempKeyString;

		class ViewHolder {
			public TextView tvName;
		}
	}

	/**
	 * Supplies the friend uid list. In server mode (order not 0) it fetches the first COUNT uids
	 * from the server. In order mode 0 it takes the local follow list filtered by gender and
	 * updates cached nicknames.
	 */
	ConditionUserList  friendCondition = new ConditionUserList( ) {
		@Override
		public ArrayList<Long> initData() {
			//初始化条件判断，是按时间还是按字母排序
			if ( PhotoScreenCondition.getInstance().getOrder() != 0 ) {
				
				// The list is created before locking because synchronized needs a non-null object.
				if ( list1 == null ) {
					list1 = new ArrayList<Long>();
				}
				synchronized (list1) {
					list1.clear();
					friendStart = 0;
					try {
						//加载数据，调用服务器接口，搜索uid
						JSONObject json = OapComFactory.getInstance().getWeiBoCom()
						.searchFlowerFriendDesc(friendStart, PhotoScreenCondition.getInstance().getGender(),COUNT);
						if ( json != null ) {
							JSONArray array = JSONObjecthelper.getJSONArray(json, "result");
							if ( array != null ) {
								int length = array.length();
								// The offset grows by the raw array length, zero uids included;
								// for example 48 entries of which 2 have uid 0 give friendStart 48
								// but only 46 new list entries.
								friendStart += length;

								for ( int i=0;i<length;i++ ) {
									JSONObject jsonObject = JSONObjecthelper.getJSONObject(array, i);
									long uid = JSONObjecthelper.getLong(jsonObject, "uid");
									//过滤无效uid
									if ( uid != 0 ) {
										list1.add(uid);
									}
								}
							}
						}
					} catch (HttpException e) {
						e.printStackTrace();
					}
				}
			}else {
				int iRealGender;
				if(PhotoScreenCondition.getInstance().getGender()==-1){
					// A gender of -1 is passed to searchFollowingList as 3; every other value is
					// passed unchanged.
					iRealGender=3;
				}
				else
				{
					iRealGender=PhotoScreenCondition.getInstance().getGender();
				}
				ArrayList<AttentionUserInfo> listtemp = NdWeiboManager.getInstance(WaterFallActivity.this).searchFollowingList(iRealGender);
				if(list1!=null){
					list1.clear();
				}else{
					list1 = new ArrayList<Long>();
				}
				if(listtemp!=null){
					for ( AttentionUserInfo au : listtemp ) {
						list1.add(au.uid);
						// When the followed user's nickname differs from the cached name, the
						// cached user is marked active, renamed and stored again.
						OapUser user = UserCacheManager.getInstance().getUser(au.uid);
						//判断姓名是否一致，不一致就添加缓存
						if ( au.nickname != null && !au.nickname.equals(user.getUserName()) ) {
							user.setIsactive(1);
							user.setUsername(au.nickname);
							UserCacheManager.getInstance().putCache(au.uid, user);
						}
					}
				}
			}
			// Message 10 hands this same list1 object to the friend grid, so the waterfall and the
			// grid share one list.
			handler.sendEmptyMessage(10);
			return list1;
		}
		@Override
		public void onNextPageExecute(int currentCount) {
			// The fallback of 15 applies only while mFirstView is null; otherwise the waterfall's
			// own page size is used.
			int pageCount = 15;
			if ( mFirstView != null ) {
				pageCount = mFirstView.getPageCount();
			}
			if ( list1 != null ) {
				synchronized (list1) {
					//剩余数据不足一页时，加载下一页的数据
					if ( currentCount + pageCount >= list1.size() ) {
						//加载数据，调用服务器接口，搜索新的uid
						try {
							JSONObject json = OapComFactory.getInstance().getWeiBoCom()
							.searchFlowerFriendDesc(friendStart, PhotoScreenCondition.getInstance().getGender(),COUNT);
							if ( json != null ) {
								JSONArray array = JSONObjecthelper.getJSONArray(json, "result");
								if ( array != null ) {
									int length = array.length();
									friendStart += length;

									for ( int i=0;i<length;i++ ) {
										JSONObject jsonObject = JSONObjecthelper.getJSONObject(array, i);
										long uid = JSONObjecthelper.getLong(jsonObject, "uid");
										//过滤无效uid
										if ( uid != 0 ) {
											list1.add(uid);
										}
									}
								}
							}

						} catch (HttpException e) {
							e.printStackTrace();
						}
					}
				}

			}

		}
	};
	
	/**
	 * Supplies the organization uid list: server pages by the condition's department when order is
	 * not 0; otherwise a local lookup by unit or department.
	 */
	ConditionUserList unitCondition = new ConditionUserList() {
		@Override
		public ArrayList<Long> initData() 
		{
			//初始化条件判断，是按时间还是按字母排序
			if ( PhotoScreenCondition.getInstance().getOrder() != 0 ) {

				if ( list2 == null ) {
					list2 = new ArrayList<Long>();
				}
				synchronized (list2) {
					list2.clear();
					unitStart = 0;
					try {
						//加载数据，调用服务器接口，搜索uid
						JSONObject json = OapComFactory.getInstance().getWeiBoCom()
						.searchFlowerUserDesc(PhotoScreenCondition.getInstance().getDeptid(), unitStart, PhotoScreenCondition.getInstance().getGender(),COUNT);

						if ( json != null ) { 
							JSONArray array = JSONObjecthelper.getJSONArray(json, "result");
							if ( array != null ) {
								int length = array.length();
								unitStart += length;

								for ( int i=0;i<length;i++ ) {
									JSONObject jsonObject = JSONObjecthelper.getJSONObject(array, i);
									long uid = JSONObjecthelper.getLong(jsonObject, "uid");
									//过滤无效uid
									if ( uid != 0 ) {
										list2.add(uid);
									}
								}
							}
						}
					} catch (HttpException e) {
						if ( e != null ) {
							e.printStackTrace();
						}
					}
				}
			}else {
				//如果学校id与当前登陆用户的unitid相等，且部门id为0，则执行searchUserByUnitid方法
				if ( PhotoScreenCondition.getInstance() != null &&
						(GlobalVariable.getInstance().getCurrentUser() != null 
						&& GlobalVariable.getInstance().getCurrentUser().getUnitid() == PhotoScreenCondition.getInstance().getUnitid())
						&& (PhotoScreenCondition.getInstance().getDeptid()==0) ) {
					// Here list2 is replaced by a new object rather than cleared, so later paging
					// locks on the new list; if the lookup returns null, the paging paths skip it.
					list2 = DaoFactory.getInstance().getOapUserDao().searchUserByUnitid(GlobalVariable.getInstance().getUid(), PhotoScreenCondition.getInstance().getUnitid(),PhotoScreenCondition.getInstance().getGender());
				} else {
					//其他情况都走searchChildsDeptid方法
					list2 = OapUnitManager.getInstance().searchChildsDeptid(GlobalVariable.getInstance().getUid(), 
							PhotoScreenCondition.getInstance().getUnitid(),
							PhotoScreenCondition.getInstance().getDeptid(),PhotoScreenCondition.getInstance().getGender());
				}
			}
			// Message 11 hands list2 to the organization grid, just as message 10 does for
			// friends.
			handler.sendEmptyMessage(11);
			return list2;
		}
		@Override
		public void onNextPageExecute(int currentCount) {
			// The fallback of 18 applies only while mSecondView is null.
			int pageCount = 18;
			if ( mSecondView != null ) {
				pageCount = mSecondView.getPageCount();
			}
			if ( list2 != null ) {
				synchronized (list2) {
					//剩余数据不足一页时，加载下一页的数据
					if ( currentCount + pageCount >= list2.size() ) {
						//加载数据，调用服务器接口，搜索新的uid
						try {
							JSONObject json = OapComFactory.getInstance().getWeiBoCom()
							.searchFlowerUserDesc(PhotoScreenCondition.getInstance().getDeptid(), unitStart, PhotoScreenCondition.getInstance().getGender(),COUNT);
							if ( json != null ) {
								JSONArray array = JSONObjecthelper.getJSONArray(json, "result");
								if ( array != null ) {
									int length = array.length();
									unitStart += length;

									for ( int i=0;i<length;i++ ) {
										JSONObject jsonObject = JSONObjecthelper.getJSONObject(array, i);
										long uid = JSONObjecthelper.getLong(jsonObject, "uid");
										//过滤无效uid
										if ( uid != 0 ) {
											list2.add(uid);
										}
									}
								}
							}
						} catch (HttpException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};
	
	/**
	 * Converts dp to pixels, rounded to nearest: 222 dp at density 1.5 gives 333 + 0.5, truncated
	 * to 333.
	 */
	public static int dip2px(Context context, float dpValue) {    
	final float scale = context.getResources().getDisplayMetrics().density;    
	return (int)(dpValue * scale + 0.5f);     
	}   

	private TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			// Empty text only relabels the button; any non-empty change starts doSearch, so each
			// keystroke cancels the pending search and starts a new one.
			if(s.length() == 0)
			{
				m_btnSearchControl.setText(getString(R.string.search_cancel));
			}
			else
			{
				m_btnSearchControl.setText(getString(R.string.begin_to_search));
				doSearch(s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};   

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cases 0 and 1 track the selected tab, 10 and 11 hand fresh uid lists to the grids,
			// and 100 applies changed filter conditions.
			switch (msg.what) {
			case FIRST_VIEW:
				if ( mFirstView != null ) {
					mFirstView.requestFocus();
				}
				// The work below runs only on a real tab change; both indicators are updated so
				// the waterfall and grid headers stay on the same tab.
				if ( mCurrentItemId != msg.what ) {
					mCurrentItemId = msg.what;
					gridIndicator.onPageSelected(mCurrentItemId);
					indicator.onPageSelected(mCurrentItemId);
					showTitleHeader();
					//分别处理两个界面返回的效果
					if(m_bFriendSearched && mFirstView!=null){
						mFirstView.initWaterFall(true);
					}
					m_bFriendSearched=false;
				}
				break;

			case SECOND_VIEW:
				if ( mSecondView != null ) {
					mSecondView.requestFocus();
				}
				
				if ( mCurrentItemId != msg.what ) {
					mCurrentItemId = msg.what;
					gridIndicator.onPageSelected(mCurrentItemId);
					indicator.onPageSelected(mCurrentItemId);
					showTitleHeader();
					//分别处理两个界面返回的效果
					if(m_bXYSearched && mSecondView!=null)
					{
						mSecondView.initWaterFall(true);
					}
					m_bXYSearched=false;
				}
				break;
				
			case 10:
				if ( mFirstGridView != null ) {
					mFirstGridView.setList(list1);
					mFirstGridView.setSelection();
				}
				break;
				
			case 11:
				if ( mSecondGridView != null ) {
					mSecondGridView.setList(list2);
					mSecondGridView.setSelection();
				}
			break;

			case 100:
				//根据排序条件，设置界面是否可刷新
				if ( PhotoScreenCondition.getInstance().getOrder() == 0 ) {
					if(mSecondView !=null){
						mSecondView.setOuterRefresh(false);
					}
					if(mFirstView !=null){
						mFirstView.setOuterRefresh(false);
					}
				}else {
					if(mSecondView !=null){
						mSecondView.setOuterRefresh(true);
					}
					if(mFirstView !=null){
						mFirstView.setOuterRefresh(true);
					}
				}

				// Only the first matching flag is handled: a gender or unit change reloads both
				// waterfalls, while an order change empties the organization grid and reloads only
				// the organization waterfall.
				if ( PhotoScreenCondition.getInstance().isGenderChange() ) {
					if ( mFirstView != null ) {
						mFirstView.initWaterFall(true);
					}
					if ( mSecondView != null ) {
						mSecondView.initWaterFall(true);
					}
					setChangedAfter();
				} else if( PhotoScreenCondition.getInstance().isUnitConditionChanage() ){
					if ( mFirstView != null ) {
						mFirstView.initWaterFall(true);
					}
					if ( mSecondView != null ) {
						mSecondView.initWaterFall(true);
					}
					setChangedAfter();
				} else if ( PhotoScreenCondition.getInstance().isOrderChange() ) {
					//重新设置排序方法，回归初始处理
					mSecondGridView.setList(new ArrayList<Long>());
					if ( mSecondView != null ) {
						mSecondView.initWaterFall(true);
					}
					setChangedAfter();
				}
				// The header is updated even when no flag was set, so it always reflects whether
				// the condition is the default.
				controlHeaderShown();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 搜索好友的task
	 * 
	 */
	protected class SearchFriendTask extends GenericTask
	{
		/**
		 * Filled in the background and read by mSearchFriendTaskListener once the task finishes.
		 */
		public ArrayList<AttentionUserInfo> m_tempList;
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// Any exception makes the result FAILED, and the listener ignores non-OK results,
				// so the dropdown keeps its earlier contents.
				m_tempList=NdWeiboManager.getInstance(WaterFallActivity.this).searchFollowingList(param.getString("strNamePre"));
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	protected class SearchXYTask extends GenericTask
	{
		public List<OapUser> m_tempList;
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// With no current user the list stays null and the result is still OK; the
				// listener then treats it as no match.
				if ( GlobalVariable.getInstance().getCurrentUser() != null) {
					m_tempList = DaoFactory.getInstance().getOapUserDao().searchUserByKey(
							GlobalVariable.getInstance().getUid(), GlobalVariable.getInstance().getCurrentUser().getUnitid(),
							param.getString("strNamePre"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	
	/**
	 * 搜索校友的listener
	 *
	 */
	protected TaskListener mSearchXYTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) 
			{
				// This listener is attached only to SearchXYTask in doSearch, so the cast holds.
				SearchXYTask taskSXY=(SearchXYTask)task;
				m_foundXYUser=taskSXY.m_tempList;
				if(m_foundXYUser!=null && m_foundXYUser.size()!=0)
				{
					//得到名字，然后将名字传递给下拉列表
					if(mListSearchedXY==null){
						mListSearchedXY=new ArrayList<Long>();
					}
					mListSearchedXY.clear();
					for(OapUser user : m_foundXYUser)
					{
						// The candidate uids come from getFid, in the same order as the names
						// added below.
						mListSearchedXY.add(user.getFid());
					}
					
					if(m_saSearchedName==null){
						m_saSearchedName=new ArrayList<String>();
					}
					m_saSearchedName.clear();
				    for(OapUser user : m_foundXYUser)
				    {
				    	m_saSearchedName.add(user.getUserName());
				    }
					m_atAdapter.setStringArray(m_saSearchedName);
				    int iSize=m_saSearchedName.size();
				    // Dropdown height: more than 4 names cap it at 222 dp; otherwise it is 48 dp
				    // per name plus 12, for example 3 names give 156 dp and 4 give 204 dp.
				    if(iSize>4)
				    {
				    	m_actvSearch.setDropDownHeight(WaterFallActivity.dip2px(WaterFallActivity.this, 222));	
				    }
				    else
				    {
				    	m_actvSearch.setDropDownHeight(WaterFallActivity.dip2px(WaterFallActivity.this, 48*iSize+12));
				    }
				    m_atAdapter.notifyDataSetChanged();			    
				}
				else
				{
					if(mListSearchedXY!=null){
						mListSearchedXY.clear();
					}
					
					// With no match the candidate uids are cleared, so the search-control button
					// applies nothing, and the dropdown collapses to height 0 while its old names
					// remain in the adapter.
					m_actvSearch.setDropDownHeight(0);
					m_atAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	
	/**
	 * 搜索好友的listener
	 *
	 */
	protected TaskListener mSearchFriendTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) 
			{
				// Same flow as the organization listener, but the candidates are followed users,
				// with uid and nickname.
				SearchFriendTask taskSF=(SearchFriendTask)task;
				m_searchedUser=taskSF.m_tempList;
				if(m_searchedUser!=null && m_searchedUser.size()!=0)
				{
					//得到名字，然后将名字传递给下拉列表
					if(mListSearchedFriends==null){
						mListSearchedFriends=new ArrayList<Long>();
					}
					mListSearchedFriends.clear();
					for(AttentionUserInfo user : m_searchedUser)
					{
						mListSearchedFriends.add(user.uid);
					}
					
					if(m_saSearchedName==null){
						m_saSearchedName=new ArrayList<String>();
					}
					m_saSearchedName.clear();
				    for(AttentionUserInfo user : m_searchedUser)
				    {
				    	m_saSearchedName.add(user.nickname);
				    }

					m_atAdapter.setStringArray(m_saSearchedName);
				    int iSize=m_saSearchedName.size();
				    if(iSize>4)
				    {
				    	m_actvSearch.setDropDownHeight(WaterFallActivity.dip2px(WaterFallActivity.this, 222));	
				    }
				    else
				    {
				    	// Same height rule as the organization listener: 222 dp above 4 names,
				    	// otherwise 48 dp per name plus 12.
				    	m_actvSearch.setDropDownHeight(WaterFallActivity.dip2px(WaterFallActivity.this, 48*iSize+12));
				    }
				    m_atAdapter.notifyDataSetChanged();      
				}
				else
				{
					if(mListSearchedFriends!=null){
						mListSearchedFriends.clear();
					}
					
					// With no match the candidate friend uids are cleared and the dropdown
					// collapses to height 0.
					m_actvSearch.setDropDownHeight(0);
					m_atAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	private final class DisplayNextView implements Animation.AnimationListener 
    {
        private final int mPosition;

        private DisplayNextView(int position) {
            mPosition = position;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // The swap is posted rather than run inside the callback, so it happens on a later
            // pass of the UI thread's message loop.
            mContainer.post(new SwapViews(mPosition));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }
	
	    /**
     * This class is responsible for swapping the views and start the second
     * half of the animation.
     */
    private final class SwapViews implements Runnable {
        private final int mPosition;

        public SwapViews(int position) {
            mPosition = position;
        }

        /**
         * Both branches move both pagers to mCurrentItemId, so the newly shown pager opens on the
         * same tab; they differ only in which pager and indicator become visible.
         */
        public void run() 
        {
            final float centerX = mContainer.getWidth() / 2.0f;
            final float centerY = mContainer.getHeight() / 2.0f;
            Rotate3dAnimation rotation;
            //如果position是0，显示瀑布流，从90度转到0度
            if (mPosition == FIRST_VIEW) {
            	pager.setCurrentItem(mCurrentItemId);
            	gridPager.setCurrentItem(mCurrentItemId);
            	indicator.setVisibility(View.VISIBLE);
            	pager.setVisibility(View.VISIBLE);
            	gridIndicator.setVisibility(View.GONE);
            	gridPager.setVisibility(View.GONE);
                // Second half of the flip, 90 back to 0 degrees over 500 ms with deceleration, so
                // the whole switch takes about one second.
                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            } else {
            	pager.setCurrentItem(mCurrentItemId);
            	gridPager.setCurrentItem(mCurrentItemId);
            	indicator.setVisibility(View.GONE);
            	pager.setVisibility(View.GONE);
            	gridIndicator.setVisibility(View.VISIBLE);
            	gridPager.setVisibility(View.VISIBLE);
                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            }
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            mContainer.startAnimation(rotation);
        }
    }
    
    //加载更多好友数据的listener
    ImageGridNextPageListener mImageGridFriendNextPageListener = new ImageGridNextPageListener() {
		@Override
		public void getNextPageData(int endIndex) {

			FlurryAgent.onEvent("照片墙获取更多");
			
			// Unlike the waterfall callback, the grid uses a fixed page size of 28.
			int pageCount = 28;

			if ( list1 != null ) {
				synchronized (list1) {
					//剩余数据不足一页时，加载下一页的数据
					if ( endIndex + pageCount >= list1.size() ) {
						//加载数据，调用服务器接口，搜索新的uid
						try {
							JSONObject json = OapComFactory.getInstance().getWeiBoCom()
							.searchFlowerFriendDesc(friendStart, PhotoScreenCondition.getInstance().getGender(),COUNT);
							if ( json != null ) {
								JSONArray array = JSONObjecthelper.getJSONArray(json, "result");
								if ( array != null ) {
									int length = array.length();
									friendStart += length;

									for ( int i=0;i<length;i++ ) {
										JSONObject jsonObject = JSONObjecthelper.getJSONObject(array, i);
										long uid = JSONObjecthelper.getLong(jsonObject, "uid");
										//过滤无效uid
										if ( uid != 0 ) {
											list1.add(uid);
										}
									}
								}
							}

						} catch (HttpException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}

		@Override
		public boolean isNextPage() {
			// More pages exist only in server order mode (order not 0); in local mode the whole
			// list is loaded at once.
			if ( PhotoScreenCondition.getInstance().getOrder() != 0 ) {
				return true;
			} else {
				return false;
			}
		}
	};
    
    //加载更多校友数据的listener
    ImageGridNextPageListener mImageGridUserNextPageListener = new ImageGridNextPageListener() {

		@Override
		public void getNextPageData(int endIndex) {
			
			FlurryAgent.onEvent("照片墙获取更多");			
			
			// Same paging rule as the friend grid, using list2, unitStart and the condition's
			// department id.
			int pageCount = 28;
			if ( list2 != null ) {
				synchronized (list2) {
					//剩余数据不足一页时，加载下一页的数据
					if ( endIndex + pageCount >= list2.size() ) {
						//加载数据，调用服务器接口，搜索新的uid
						try {
							JSONObject json = OapComFactory.getInstance().getWeiBoCom()
							.searchFlowerUserDesc(PhotoScreenCondition.getInstance().getDeptid(), unitStart, PhotoScreenCondition.getInstance().getGender(),COUNT);
							if ( json != null ) {
								JSONArray array = JSONObjecthelper.getJSONArray(json, "result");
								if ( array != null ) {
									int length = array.length();
									unitStart += length;

									for ( int i=0;i<length;i++ ) {
										JSONObject jsonObject = JSONObjecthelper.getJSONObject(array, i);
										long uid = JSONObjecthelper.getLong(jsonObject, "uid");
										//过滤无效uid
										if ( uid != 0 ) {
											list2.add(uid);
										}
									}
								}
							}
						} catch (HttpException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		@Override
		public boolean isNextPage() {
			// As for friends, paging applies only when order is not 0.
			if ( PhotoScreenCondition.getInstance().getOrder() != 0 ) {
				return true;
			} else {
				return false;
			}
		}
    };
	
}
