/*
 * Lets the user review and remove tags from a list received in the intent extra "tag_list", then
 * save it to the server and the local database. The same list object is read by the grid's
 * CardAdapter and by the LabelEditAdapter shown in the ViewFlow, and the save task iterates it.
 * The handler ties the pieces together: a message with what 200 shows the group name and comment
 * for the page in arg1, and any other message refreshes the count, the grid and the empty tip.
 * Tapping a grid card removes that tag. The header's right button starts a background save that
 * sends the comma-joined tag ids; on success it rewrites the user's database rows and returns the
 * list as "TAG_LIST".
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.DisplayUtil;
import com.nd.android.u.chat.utils.MySystemParams;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.com.TagCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.tag.Taghelper;
import com.nd.android.u.cloud.ui.adapter.LabelEditAdapter;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 标签主界面
 */
public class TagManagerActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private static final String TAG = "TagManagerActivity";
	protected CircleFlowIndicator mCfi;// 页面转化图标
	protected ViewFlow mViewflow;// 滚动表示的标签
	protected RelativeLayout headerLayout;// 头布局
	protected RelativeLayout bottomLayout; // 总容器
	protected LinearLayout titleLayout; // 标签个数提示
	protected TextView m_tvTip;// 这个地方是不为空时不显
	protected GridView labelGridView;
	private ImageView leftBtn;// 头部左边按钮
	protected Button saveBtn;// 头部右边按钮
	protected TextView numberText;// 已选择标签个数提示
	/**
	 * 顶部标签分组信息显示
	 */
	protected TextView groupNameText;// 标签分组名称
	protected TextView commentText;// 标签分组注释
	private ProgressDialog m_dialog;

	private ViewFlow.ViewSwitchListener mViewSwitchListener;
	/**
	 * handler 用于滚动显示分组和分配用户的消息
	 */
	private Handler handler = new Handler() {

		// Page index taken from the last 200 message; it is the lookup key for both the group name
		// and the comment.
		int currentid;

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Posted by onSwitched on every page change and once from initComponent with arg1 set
			// to the page position.
			case 200:
				currentid = msg.arg1;
				groupNameText.setText(Taghelper.getInstance().getGroupName(
						currentid));
				commentText.setText("　("
						+ Taghelper.getInstance().getComment(currentid) + ")");
				break;
			// Any other what re-reads list.size() into the count text, redraws the selected grid
			// and toggles the empty tip.
			default:
				numberText.setText("已选择(" + list.size() + "/20)个标签");
				selectedAdapter.notifyDataSetChanged();
				controlShow();
				break;
			}
		}

	};

	/**
	 * 编辑标签所需的数据信息
	 */
	protected ArrayList<TagInfo> list;
	protected LabelEditAdapter mLabelAdapter;
	protected CardAdapter selectedAdapter;
	protected GenericTask saveTagTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_manager);
		// A fresh start reads the list from the launch intent; after recreation it comes from the
		// bundle written in onSaveInstanceState, so tags removed earlier stay removed.
		if (savedInstanceState == null) {
			list = (ArrayList<TagInfo>) getIntent().getSerializableExtra(
					"tag_list");
		} else {
			list = (ArrayList<TagInfo>) savedInstanceState
					.getSerializable("tag_list");
		}
		// Must come after the list is loaded, because initComponent builds both adapters from
		// list.
		initComponent();
		initEvent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current, possibly edited, list under the same key that onCreate reads back.
		outState.putSerializable("tag_list", list);
	}

	@Override
	protected void onDestroy() {
		// Closes the save progress dialog if it is still showing, for example when the activity
		// ends while the save task runs.
		if (m_dialog != null && m_dialog.isShowing()) {
			m_dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 设置栅格的数据
	 */
	protected void initHeight() {
		// Grid height is screen height minus the measured header and title heights minus a
		// reserved height temp.
		Display disp = getWindowManager().getDefaultDisplay();
		int height = disp.getHeight();
		int height1 = headerLayout.getMeasuredHeight();
		int height2 = titleLayout.getMeasuredHeight();
		ViewGroup.LayoutParams lp2 = labelGridView.getLayoutParams();
		if (lp2 != null) {
			// temp is raised to 350 when below it; only otherwise is it capped at half the screen
			// height. Example: screen 600, header 60, title 40, temp 350 → grid 600-60-40-350 =
			// 150, even though 350 exceeds 600/2.
			int temp = DisplayUtil.px2dip(240.0F, MySystemParams.getInstance(this).scale);
			if (temp < 350) {
				temp = 350;
			} else if (temp > height / 2) {
				temp = height / 2;
			}
			lp2.height = height - height1 - height2 - temp;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Measured heights are zero until layout has run, so the grid height is recomputed on
		// focus changes, by which point the views have been measured.
		initHeight();
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected void initComponent() {
		super.initComponent();
		mCfi = (CircleFlowIndicator) findViewById(R.id.tag_manager_viewflowindic);
		mViewflow = (ViewFlow) findViewById(R.id.tag_manager_viewflow);
		mViewflow.setHandler(handler);
		labelGridView = (GridView) findViewById(R.id.tag_manager_layout_grid);
		// The ViewFlow adapter is created only once; initComponentValue applies the same null
		// guard.
		if (mLabelAdapter == null) {

			mLabelAdapter = new LabelEditAdapter(this, list, handler);
			mViewflow.setAdapter(mLabelAdapter);
		}
		mCfi.setViewFlow(mViewflow);
		headerLayout = (RelativeLayout) findViewById(com.nd.weibo.R.id.header_layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.tag_manager_layout_bottom);
		titleLayout = (LinearLayout) findViewById(R.id.tag_manager_layout_title);
		numberText = (TextView) findViewById(R.id.tag_text_number);
		groupNameText = (TextView) findViewById(R.id.tag_manager_text_groupname);
		commentText = (TextView) findViewById(R.id.tag_manager_text_comment);
		m_tvTip = (TextView) findViewById(R.id.tag_iv_no_tag);
		saveBtn = (Button) findViewById(com.nd.weibo.R.id.header_btn_right);
		mViewflow.setFlowIndicator(mCfi);

		selectedAdapter = new CardAdapter();
		leftBtn = (ImageView) findViewById(com.nd.weibo.R.id.header_btn_left);
		labelGridView.setAdapter(selectedAdapter);
		// Each page switch posts message 200 with the new position in arg1, so the header follows
		// the visible group.
		mViewSwitchListener = new ViewFlow.ViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {
				Message m = handler.obtainMessage(200, position, 0);
				handler.sendMessage(m);
			}
		};

		mViewflow.setOnViewSwitchListener(mViewSwitchListener);
		// 显示第一页的分组信息

		Message m = handler.obtainMessage(200, 0, 0);
		// Shows the first group's header before any swipe; the message is queued and handled after
		// the current main-thread work finishes.
		handler.sendMessage(m);
		controlShow();
	}

	public void controlShow() {
		// A null or empty list shows the tip and hides the grid; INVISIBLE keeps the grid's space
		// in the layout.
		if (list == null || list.size() == 0) {
			m_tvTip.setVisibility(View.VISIBLE);
			labelGridView.setVisibility(View.INVISIBLE);
		} else {
			m_tvTip.setVisibility(View.GONE);
			labelGridView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// Replaces list with the intent's copy, discarding removals, then creates the adapter if
		// missing or otherwise only notifies it.
		list = (ArrayList<TagInfo>) getIntent().getSerializableExtra(
				"tag_list");
		if (mLabelAdapter == null) {
			mLabelAdapter = new LabelEditAdapter(this, list, handler);
			mViewflow.setAdapter(mLabelAdapter);
		} else {
			mLabelAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		labelGridView.setOnItemClickListener(this);
		saveBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the count each time the activity becomes visible.
		updateTagSize();
	}

	protected void updateTagSize() {
		if (list != null) {
			// The 20 appears only in this text; nothing here limits the list to 20.
			numberText.setText("已选择(" + list.size() + "/20)个标签");
		} else {
			numberText.setText("已选择(0/20)个标签");
		}
	}

	/**
	 * Renders the tags currently in list as cards, reading the outer list directly on every call.
	 */
	class CardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list != null && list.size() > position ? list.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so onItemClick relies on position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// New rows are inflated once and their child views cached in a Holder; recycled rows
			// reuse it.
			if (convertView == null) {
				convertView = LayoutInflater.from(TagManagerActivity.this)
						.inflate(R.layout.tag_card_item, null);
				holder = new Holder();
				holder.relativeLayout = (ViewGroup) convertView
						.findViewById(R.id.tag_card_item_layout);
				holder.textView = (TextView) convertView
						.findViewById(R.id.tag_card_item_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Backgrounds cycle by position: 0, 3, 6 use item1; 1, 4 use item2; 2, 5 use item3.
			switch (position%3) {
			case 0:
				holder.relativeLayout.setBackgroundResource(R.drawable.tag_item1_bg_selector);
				break;
			case 1:
				holder.relativeLayout.setBackgroundResource(R.drawable.tag_item2_bg_selector);
				break;
			case 2:
				holder.relativeLayout.setBackgroundResource(R.drawable.tag_item3_bg_selector);
				break;
			default:
				break;
			}

			// Shows the TagInfo's string form, produced by the concatenation.
			holder.textView.setText(list.get(position) + "");
			return convertView;
		}

		class Holder {
			ViewGroup relativeLayout;
			TextView textView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Removals are ignored while the save task runs, since its background loop iterates this
		// list.
		if (saveTagTask != null
				&& saveTagTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		if (list != null) {
			if (position < list.size()) {
				// Both adapters are notified because LabelEditAdapter was also built from this
				// list.
				list.remove(position);
			}

		}
		selectedAdapter.notifyDataSetChanged();
		mLabelAdapter.notifyDataSetChanged();
		updateTagSize();
		controlShow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.nd.weibo.R.id.header_btn_left:
			finish();
			break;
		case com.nd.weibo.R.id.header_btn_right:
			saveTag();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存标签
	 */
	private void saveTag() {
		// Starts a new task only when none is running; a finished task is replaced by a new
		// instance and taps during a save are ignored.
		if (saveTagTask == null
				|| saveTagTask.getStatus() != AsyncTask.Status.RUNNING) {
			saveTagTask = new SendFlowerTask();
			saveTagTask.setListener(saveTagTaskListener);
			TaskParams params = new TaskParams();
			saveTagTask.execute(params);
		}
	}

	/**
	 * Sends the tag ids as one comma-separated string: ids 3, 7, 12 give "3,7,12"; a null or empty
	 * list sends an empty string.
	 */
	private class SendFlowerTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			int i = 0;
			StringBuffer strBuf = new StringBuffer();
			if (list != null) {
				for (TagInfo tag : list) {
					// i only marks the first id so that no comma precedes it.
					if (i == 0) {
						strBuf.append(tag.getTagid());
						i++;
					} else {
						strBuf.append("," + tag.getTagid());
					}
				}
			}
			try {
				new TagCom().tagChange(GlobalVariable.getInstance().getUid(),
						strBuf.toString());
			} catch (HttpException e) {
				// Only an HttpException is turned into FAILED here.
				e.printStackTrace();
				return TaskResult.FAILED;
			}

			return TaskResult.OK;
		}

	}

	protected TaskListener saveTagTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			onBegin("保存标签", "正在保存标签中，请稍候...");
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (m_dialog != null) {
				m_dialog.cancel();
			}
			if (result == TaskResult.OK) {
				ToastUtils.display(TagManagerActivity.this, "保存成功");
				// Stamps the current uid on each tag before the rows are written.
				if (list != null) {

					for (TagInfo tag : list) {
						tag.setUid(GlobalVariable.getInstance().getUid());
					}
				}
				// 保存到数据库 删除以前所有，后插入新的数据
				DaoFactory.getInstance().getTagDao()
						.deleteTag(GlobalVariable.getInstance().getUid());
				// With a null list the user's old rows are deleted and nothing is inserted.
				if (list != null) {
					DaoFactory.getInstance().getTagDao().insertTagList(list);
				}

				// The result uses the key "TAG_LIST", not the "tag_list" key this activity reads
				// on input.
				Intent data = new Intent();
				Bundle extras = new Bundle();
				extras.putSerializable("TAG_LIST", list);
				data.putExtras(extras);
				setResult(RESULT_OK, data);
				finish();
			} else {
				// On failure the activity stays open and the list is kept, so the user can save
				// again.
				ToastUtils.display(TagManagerActivity.this, "保存失败");
			}
		}

	};

	/**
	 * Shows an indeterminate dialog that the back key can dismiss; dismissing it does not stop the
	 * task.
	 */
	protected void onBegin(String title, String msg) {
		m_dialog = ProgressDialog.show(this, title, msg, true);
		m_dialog.setCancelable(true);
		m_dialog.show();
	}
}
