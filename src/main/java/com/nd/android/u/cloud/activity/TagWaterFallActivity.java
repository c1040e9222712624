/*
 * Shows a waterfall of users who carry the tag passed in the intent extra "tag". initData builds a
 * WaterFallLayout sized to the screen width and feeds it through the ConditionUserList callback.
 * That callback queries TagCom with the tag id, the running offset pos and the shared id list,
 * then stores the returned total in the layout. Scroll events from the layout arrive in
 * startScroll, which toggles the header between hidden and shown.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.anim.HeaderLayoutAnimation;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.com.TagCom;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.view.widge.waterfall.ConditionUserList;
import com.nd.android.u.cloud.view.widge.waterfall.ImageGridView;
import com.nd.android.u.cloud.view.widge.waterfall.WaterFallLayout;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;

public class TagWaterFallActivity extends Activity implements
		View.OnClickListener, ImageGridView.OnHeaderScrollListener {

	private static final String TAG = "TagWaterFallActivity";

	protected RelativeLayout headerLayout;
	private ImageView mHeaderLeftBtn;
	private WaterFallLayout mFirstView;
	protected LinearLayout containLayout;
	/**
	 * 标签传过来的数据信息
	 */
	private TagInfo tag;
	protected String title;
	/**
	 * Collects user ids across calls; pos holds how many are already loaded and is the offset for
	 * the next query.
	 */
	private ArrayList<Long> list = new ArrayList<Long>();
	/**
	 * 101 is used as the tag id whenever tag is null.
	 */
	private int tid = 101;
	private int pos = 0;
	private int total = 0;


	private ConditionUserList receiveConditionInter =  new ConditionUserList() {
		
		@Override
		public void onNextPageExecute(int after) {
			
		}
		
		@Override
		public ArrayList<Long> initData() {
			if (tag != null) {
				tid = tag.getTagid();
			}else{
				tid = 101;
			}
				TagCom m_tagCom = new TagCom();
				// list is passed to the query, and its size afterwards becomes the next offset;
				// the returned total is given to the layout.
				total = m_tagCom.searchTagUserCount(tid, pos, list);
				if (list != null) {
					pos = list.size();
				}
				mFirstView.setTotal(total);

			return list;

		}
	};

	public static final int FIRST_VIEW = 0;
	public static final String FIRST_INTENT_TAG = "first";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.label_waterfall);
		Intent intent = getIntent();
		// Without a "tag" extra the activity finishes, but the setup below still runs with tag
		// null and the query falls back to tid 101.
		if ((intent != null) & (intent.getExtras() != null)
				&& intent.getExtras().containsKey("tag")) {
			tag = (TagInfo) intent.getExtras().get("tag");
		} else {
			finish();
		}
		initComponent();
		initEvent();
		if (mFirstView != null) {
			// Runs after initComponent has added the layout to containLayout.
			mFirstView.initWaterFall(true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initComponent() {
		headerLayout = (RelativeLayout) findViewById(com.nd.weibo.R.id.header_layout);
		mHeaderLeftBtn = (ImageView) findViewById(com.nd.weibo.R.id.header_btn_left);
		containLayout = (LinearLayout) findViewById(R.id.tag_waterfall_layout_contain);
		if (tag != null) {
			TextView headerTitle = (TextView) findViewById(com.nd.weibo.R.id.header_text_title);
			headerTitle.setText(tag.getTagname());
		}

		// containLayout must already be found, because initData adds the new layout to it.
		initData();
	}

	public void initData() {
		Display display = this.getWindowManager().getDefaultDisplay();
		mFirstView = new WaterFallLayout(this, display.getWidth() ,3, "暂无数据");
		mFirstView.setConditionUserList(receiveConditionInter);
		mFirstView.setTag(FIRST_INTENT_TAG);
		mFirstView.setOnHeaderScrollListener(this);
		containLayout.addView(mFirstView);
	}

	/**
	 * 初始化UI事件
	 */
	@Override
	protected void initEvent() {
		super.initEvent();
		mHeaderLeftBtn.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int resultId, int resultCode, Intent data) {
		super.onActivityResult(resultId, resultCode, data);

	}

	protected void onDestroy() {
		// Releases the waterfall layout before the activity is destroyed.
		mFirstView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 滑动时候头部收缩效果
	 * 
	 * @param relativeLayout
	 */
	private void translateHeaderAnimation(RelativeLayout relativeLayout) {
		if (relativeLayout != null) {
			Animation anim = relativeLayout.getAnimation();
			// A new animation starts only when none is attached, so scroll events during an
			// animation do not stack; a visible header is hidden, and any other state is shown.
			if (anim == null) {
				int visibity = relativeLayout.getVisibility();
				if (visibity == View.VISIBLE) {
					HeaderLayoutAnimation.hideHeader(relativeLayout);
				} else {
					HeaderLayoutAnimation.showHeader(relativeLayout);
				}
			}

		}

	}

	@Override
	public void showHeader() {
	}

	@Override
	public void hideHeader() {
	}

	/**
	 * 监听到外部滚动后，调用主Activity响应
	 */
	@Override
	public void startScroll() {
			translateHeaderAnimation(headerLayout);
	}

	@Override
	public void onClick(View v) {
		// The header left button is the only view registered with this listener, so any click
		// closes the screen.
		finish();				
	}
}
