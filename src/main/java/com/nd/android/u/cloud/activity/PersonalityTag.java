/*
 * Runs one step of a first-login setup flow in which the user builds a list of tags. A ViewFlow of
 * pages backed by LabelEditAdapter shows tags to choose from, and a GridView backed by CardAdapter
 * shows the chosen ones; tapping a card removes that tag. Both adapters read the same
 * m_listTagInfo list. MyHandler is shared with the ViewFlow and LabelEditAdapter: message 200
 * updates the group name and comment for the current page, and any other message refreshes the
 * count, grid and tip. Profile values and the tag list come from the FirstLoginOptionData
 * singleton or from saved state, and are written back to the singleton before ConcernFriends
 * starts.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.data.FirstLoginOptionData;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.tag.Taghelper;
import com.nd.android.u.cloud.ui.adapter.LabelEditAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.task.GenericTask;
import com.nd.weibo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class PersonalityTag extends HeaderActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "PersonalityTag";
	// 是否使用了保存的状态值
	private boolean m_bUsedSavedInstance =  false;

	/**
	 * Created in initComponent before createAdapterIfNull, because LabelEditAdapter receives it
	 * when it is constructed.
	 */
	MyHandler handler;

	// 下一步，完成，编辑
	Button m_btnNextStep;

	// 标题
	TextView m_tvTitle;

	// 自定义标签的位置提示
	protected TextView m_tvTip;
	
	protected CircleFlowIndicator mCfi;

	protected ViewFlow mViewflow;
	
	protected GridView labelGridView;
	
	protected LinearLayout headerLayout;
	
	protected RelativeLayout bottomLayout;
	
	protected TextView numberText;
	
	protected LinearLayout titleLayout;
	
	protected TextView groupNameText;
	
	protected TextView commentText;
	
	// 自定义标签列表的存储
	protected ArrayList<TagInfo> m_listTagInfo;
	
	//第二个GridView适配器
	protected CardAdapter selectedAdapter;
	
	protected GenericTask saveTagTask;
	protected LabelEditAdapter mLabelAdapter;
	private Bitmap m_bmPortrait;
	private Bitmap m_bmShowPicture;
	private String m_strBirthay;
	private String m_strProvince;
	private String m_strCity;
	// 进度条对话框
	private ProgressDialog m_dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Uses the same FirstLoginOptionData keys as onSaveInstanceState. If no tag list was
		// saved, m_listTagInfo stays null and initComponent loads it from the database instead.
		if (savedInstanceState != null ) {
			m_bUsedSavedInstance = true;
			m_bmPortrait = (Bitmap)savedInstanceState.getParcelable(FirstLoginOptionData.getInstance().getPortraitKey());
			m_bmShowPicture = (Bitmap)savedInstanceState.getParcelable(FirstLoginOptionData.getInstance().getShowPictureKey());
			m_strBirthay = savedInstanceState.getString(FirstLoginOptionData.getInstance().getBirthdayKey());
			m_strProvince = savedInstanceState.getString(FirstLoginOptionData.getInstance().getProvinceKey());
			m_strCity = savedInstanceState.getString(FirstLoginOptionData.getInstance().getCityKey());
			ArrayList<Parcelable> listTag = savedInstanceState.getParcelableArrayList(FirstLoginOptionData.getInstance().getTagListKey());
			if (listTag != null) {
				m_listTagInfo = new ArrayList<TagInfo>();
		        int iSize = listTag.size();
		        for (int i = 0; i < iSize; i++) {
		        	m_listTagInfo.add((TagInfo)listTag.get(i));
		        }
			}
		}
		
		// Paired with removeActivity in onDestroy.
		FirstLoginOptionData.getInstance().addActivity(this);
		// initComponent must run before initEvent, because initEvent attaches listeners to views
		// that initComponent looks up.
		initComponent();
		initEvent();
	}
	

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// The layout is set only when the superclass reports success, but this method returns true
		// either way.
		if(super._onCreate(savedInstanceState)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(com.nd.android.u.oap.zxedu.R.layout.personality_tag);
		}
		return true;		
	}
	
	/**
	 * Sets the grid height to the display height minus the measured header and title heights minus
	 * 350 px. For example, 1280 - 96 - 60 - 350 gives 774. Measured heights are zero before
	 * layout, which is why this is called from onWindowFocusChanged.
	 */
	protected void initHeight() {
	    // 设置属性
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int headerHeight = headerLayout.getMeasuredHeight();
		int titleHeight = titleLayout.getMeasuredHeight();
		ViewGroup.LayoutParams param = labelGridView.getLayoutParams();
		if (param != null) {
			param.height = height-headerHeight-titleHeight-350;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		initHeight();
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		handler = new MyHandler(this);
		
		m_tvTitle = (TextView)findViewById(R.id.header_text_title);
		m_btnNextStep = (Button)findViewById(R.id.header_btn_right);
		
		mCfi = (CircleFlowIndicator)findViewById(com.nd.android.u.oap.zxedu.R.id.tag_manager_viewflowindic);
		mViewflow = (ViewFlow)findViewById(com.nd.android.u.oap.zxedu.R.id.tag_manager_viewflow);
		mViewflow.setHandler(handler);
		labelGridView = (GridView)findViewById(com.nd.android.u.oap.zxedu.R.id.tag_manager_layout_grid);
		// With no restored list, tags are loaded for the current configuration's OAP uid. If there
		// is no configuration, the list stays null and both adapters treat it as empty.
		if (m_listTagInfo == null) {
			if (GlobalVariable.getInstance().getSysconfiguration() != null) {
				m_listTagInfo = (ArrayList<TagInfo>)DaoFactory.getInstance().getTagDao().
		    	findTag(GlobalVariable.getInstance().getSysconfiguration().getOapUid());
			}
		} else {
			createAdapterIfNull();
			mLabelAdapter.notifyDataSetChanged();
		}
		
		// Needed for the first branch, where no adapter exists yet. In the restored branch the
		// adapter was already made, so this call does nothing.
		createAdapterIfNull();
		mCfi.setViewFlow(mViewflow);
		
		headerLayout = (LinearLayout)findViewById(R.id.header_layout);
		bottomLayout = (RelativeLayout)findViewById(com.nd.android.u.oap.zxedu.R.id.tag_manager_layout_bottom);
		titleLayout = (LinearLayout)findViewById(com.nd.android.u.oap.zxedu.R.id.tag_manager_layout_title);
		numberText = (TextView)findViewById(com.nd.android.u.oap.zxedu.R.id.tag_text_number);
		groupNameText = (TextView)findViewById(com.nd.android.u.oap.zxedu.R.id.tag_manager_text_groupname);
		commentText = (TextView)findViewById(com.nd.android.u.oap.zxedu.R.id.tag_manager_text_comment);
		m_tvTip = (TextView)findViewById(com.nd.android.u.oap.zxedu.R.id.tag_iv_no_tag);
		
		mViewflow.setFlowIndicator(mCfi);
        // CardAdapter reads m_listTagInfo directly, so any change to the list followed by
        // notifyDataSetChanged keeps the grid in step.
        selectedAdapter=new CardAdapter();
        labelGridView.setAdapter(selectedAdapter);
        
        // Each page switch posts message 200 with the page index in arg1.
        mViewSwitchListener = new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				Message msg = handler.obtainMessage(200, position, 0);
				handler.sendMessage(msg);
			}
		};
		mViewflow.setOnViewSwitchListener(mViewSwitchListener);
		// Posts page 0 up front so the group name and comment appear before any swipe.
		Message msg = handler.obtainMessage(200, 0, 0);
		handler.sendMessage(msg);
		controlShow();
	}
	
	/**
	 * 显示提示信息
	 */
	public void controlShow() {
		// A null list and an empty list both show the tip. The grid becomes INVISIBLE rather than
		// GONE, so its layout space is kept.
		if (m_listTagInfo == null || (m_listTagInfo.size() == 0)) {
			m_tvTip.setVisibility(View.VISIBLE);
			labelGridView.setVisibility(View.INVISIBLE);
		} else {
			m_tvTip.setVisibility(View.GONE);
			labelGridView.setVisibility(View.VISIBLE);
		}
	}

	private ViewFlow.ViewSwitchListener mViewSwitchListener;
	
	/**
	 * Builds the adapter once, over the same list reference, so later calls do not replace the
	 * ViewFlow's adapter.
	 */
	private void createAdapterIfNull() {
		if (mLabelAdapter == null) {
			mLabelAdapter = new LabelEditAdapter(this, m_listTagInfo, handler);
			mViewflow.setAdapter(mLabelAdapter);
		}
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		m_tvTitle.setText(getString(com.nd.android.u.oap.zxedu.R.string.personality_step_three_of_five));
		m_btnNextStep.setVisibility(View.VISIBLE);
		m_btnNextStep.setText(getString(com.nd.android.u.oap.zxedu.R.string.next_step));
		
		// Runs on every onStart. The singleton is read only when no saved state was used.
		if (!m_bUsedSavedInstance) {
			m_bmPortrait = FirstLoginOptionData.getInstance().getPortraitBitmap();
			m_bmShowPicture = FirstLoginOptionData.getInstance().getShowPicture();
			m_strBirthay = FirstLoginOptionData.getInstance().getBirthday();
			m_strProvince = FirstLoginOptionData.getInstance().getProvince();
			m_strCity = FirstLoginOptionData.getInstance().getCity();
		}
	}

	protected View.OnClickListener detailOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				// Only the right header button is handled; other ids are ignored.
				case R.id.header_btn_right :
					SaveDataAndGo();
				break;
				
				default:
				break;
			}
		}
	};
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		m_btnNextStep.setOnClickListener(detailOnClick);
		labelGridView.setOnItemClickListener(this);
	}
	
	/**
	 * Pushes the current profile values and tag list into the singleton so the next screen can
	 * read them. This activity is not finished and stays on the back stack.
	 */
	private void SaveDataAndGo() {
		FirstLoginOptionData.getInstance().setPortraitBitmap(m_bmPortrait);
		FirstLoginOptionData.getInstance().setShowPicture(m_bmShowPicture);
		FirstLoginOptionData.getInstance().setBirthday(m_strBirthay);
		FirstLoginOptionData.getInstance().setProvince(m_strProvince);
		FirstLoginOptionData.getInstance().setCity(m_strCity);
		FirstLoginOptionData.getInstance().setTagList(m_listTagInfo);
		
		Intent intent = new Intent();
		intent.setClass(this, ConcernFriends.class);
		startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		initComponentValue();
		//初始化自定义标签的个数
		updateTagSize();
	}
	
	protected void updateTagSize(){
		if( m_listTagInfo != null){
			// Shows the count against a fixed 20. For example, 3 tags give "已选择(3/20)个标签", and a
			// null list shows 0.
			numberText.setText("已选择("+m_listTagInfo.size()+"/20)个标签");
		}else{
			numberText.setText("已选择(0/20)个标签");
		}
	}
	
	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep it alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<PersonalityTag> mActivity;
		
        MyHandler(PersonalityTag activity) {
        	mActivity = new WeakReference<PersonalityTag>(activity);
        }
        
        /**
         * Last page index received with message 200.
         */
        int currentid;

		@Override
        public void handleMessage(Message msg) {
			PersonalityTag theActivity = mActivity.get();
        	switch(msg.what) {
        	case 200:
        		currentid = msg.arg1;
        		theActivity.groupNameText.setText(Taghelper.getInstance().getGroupName(currentid));
        		theActivity.commentText.setText("("+Taghelper.getInstance().getComment(currentid)+")");
        		break;
        	// Any message other than 200 refreshes the count text in the same format as
        	// updateTagSize, then the selected grid and the tip.
        	default:
        		theActivity.numberText.setText("已选择("+theActivity.m_listTagInfo.size()+"/20)个标签");
        		theActivity.selectedAdapter.notifyDataSetChanged();
        		theActivity.controlShow();
        	}
        }
	}
	
	class CardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list gives a count of zero, so the grid stays empty until tags are loaded.
			return m_listTagInfo==null?0:m_listTagInfo.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position past the end instead of throwing.
			return (m_listTagInfo!=null&&m_listTagInfo.size()>position)?m_listTagInfo.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		class Holder {
			ViewGroup relativeLayout;
			TextView textView;
		};
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(PersonalityTag.this).inflate(com.nd.android.u.oap.zxedu.R.layout.tag_card_item, null);
				holder = new Holder();
				holder.relativeLayout = (ViewGroup) convertView.findViewById(com.nd.android.u.oap.zxedu.R.id.tag_card_item_layout);
				holder.textView = (TextView) convertView.findViewById(com.nd.android.u.oap.zxedu.R.id.tag_card_item_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Backgrounds cycle by position mod 3. For example, position 4 gives 1, which selects
			// tag_item2_bg_selector.
			int tag = position%3;
			switch(tag) {
			case 0:
				holder.relativeLayout.setBackgroundResource(com.nd.android.u.oap.zxedu.R.drawable.tag_item1_bg_selector);
				break;
			case 1:
				holder.relativeLayout.setBackgroundResource(com.nd.android.u.oap.zxedu.R.drawable.tag_item2_bg_selector);
				break;
			case 2:
				holder.relativeLayout.setBackgroundResource(com.nd.android.u.oap.zxedu.R.drawable.tag_item3_bg_selector);
				break;
			}
			// The text comes from String.valueOf on the TagInfo, which uses its toString.
			holder.textView.setText(""+String.valueOf(m_listTagInfo.get(position)));
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View cardview, int position, long id) {
		// Removing an item shifts later tags down one position. An out-of-range position removes
		// nothing, but both adapters, the count and the tip are still refreshed.
		if(m_listTagInfo!=null&&position<m_listTagInfo.size()) {
			m_listTagInfo.remove(position);
		}
		selectedAdapter.notifyDataSetChanged();
		mLabelAdapter.notifyDataSetChanged();
		updateTagSize();
		controlShow();
	}
	
	/**
	 * 操作开始
	 * @param title		标题
	 * @param msg		内容
	 */
	protected void onBegin(String title, String msg) {
		// 设置进度条，并打开
		m_dialog = ProgressDialog.show(this, title, msg, true);
		// The dialog is indeterminate and can be dismissed with back.
		m_dialog.setCancelable(true);
		m_dialog.show();
	}
	
	
	@Override
	protected void onDestroy() {
		FirstLoginOptionData.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes under the same keys that onCreate reads.
		outState.putParcelable(FirstLoginOptionData.getInstance().getPortraitKey(), m_bmPortrait);
		outState.putParcelable(FirstLoginOptionData.getInstance().getShowPictureKey(), m_bmShowPicture);
		outState.putString(FirstLoginOptionData.getInstance().getBirthdayKey(), m_strBirthay);
		outState.putString(FirstLoginOptionData.getInstance().getProvinceKey(), m_strProvince);
		outState.putString(FirstLoginOptionData.getInstance().getCityKey(), m_strCity);
		// Copies the tags into a fresh ArrayList for the bundle. A null list writes nothing, so a
		// restore leaves m_listTagInfo null and it is reloaded from the database.
		if (m_listTagInfo != null) {
			ArrayList<TagInfo> listTag = new ArrayList<TagInfo>();
			for (TagInfo tagInfo : m_listTagInfo) {
				listTag.add(tagInfo);
			}
			outState.putParcelableArrayList(FirstLoginOptionData.getInstance().getTagListKey(), listTag);
		}
		super.onSaveInstanceState(outState);
	}
}
