/*
 * Shows one photo with its like and comment counts above a paged list of comments, and lets the
 * user post a comment, insert smileys and @-names, and toggle a like. onCreate reads the image,
 * its PicMoreInfo record, a position index and a fallback owner id from the intent or from saved
 * state, builds the views, then starts the first page load. Each network call runs in a
 * GenericTask subclass: its _doInBackground makes the request and its matching TaskAdapter
 * listener updates fields and views when it completes. Like state and the like and comment counts
 * live in mMoreInfo, which doBack returns to the caller together with index as the activity
 * result.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.chat.bean.SmileyMap;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.PraiseCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.adapter.PhotoCommentListAdapter;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.image.asyncImageView.AsyncImageView;
import com.nd.android.u.image.asyncImageView.DownImageTask;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.weibo.ui.ContactListActivity;
import com.nd.android.u.weibo.ui.SmileyGridViewAdapter;
import com.nd.android.u.weibo.util.Utils;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.PicCommentInfo;
import com.nd.weibo.buss.type.PicMoreInfo;

import java.util.ArrayList;

public class PhotoCommentActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	public static final String ACTION_MORE_CHANGE = "com.nd.android.picmoreinfo.change";
	/**
	 * Sent as the page size on every comment request; a returned page shorter than this is taken
	 * to be the last one.
	 */
	private static final int PAGE_SIZE = 5;				// 默认分页数
    /**
     * Fallback owner id used by getImageOwnerId when the image has no creator id; saved and
     * restored with the other extras.
     */
    private Long oap_id;
	private Image mImage;
    /**
     * Holds the praise flag (0 or 1), the praise count and the comment count; this activity
     * changes it in place and doBack hands it back to the caller.
     */
    private PicMoreInfo mMoreInfo;
	private boolean isSmileyShow = false;				// 表情状态标记
	private boolean isInputShow;						// 软键盘是否弹出
	private View rootview;								//表情父布局
	private GridView mSmileyGridView;					//表情展示
	private SmileyGridViewAdapter mSmileyGridViewAdapter;
    /**
     * Not interpreted here; it only passes through saved state and the doBack result.
     */
    private int index;                                  // 图片位置
	
	private PullToRefreshListView mCommentListView;		//评论列表显示
	
    private ImageView ivParise;                         //点赞图片
	private EditText mEdtContent;						// 评论内容输入框
	
	private View mHeaderView;
    private View footView;
	private PhotoCommentListAdapter mAdapter;				// 列表适配器
	private ArrayList<PicCommentInfo> mCommentList;			// 已加载评论信息列表
	/**
	 * Scratch list used only while a newly sent comment is put at the head of mCommentList; it is
	 * emptied again straight afterwards.
	 */
	private ArrayList<PicCommentInfo> mTempList;			// 临时评论信息列表
	/**
	 * Written on the task's background thread by getCommentList, then read and reset to null by
	 * getCommentListTaskListener on the UI thread.
	 */
	private volatile ArrayList<PicCommentInfo> mLoadedList;	// 后台加载的评论信息列表
	private volatile boolean mLoadFailed;				// 后台加载是否失败
	
	private GenericTask mGetCommentListTask;			// 获取评论信息列表task
	private GenericTask mSendCommentTask;				// 发布评论 task
	private GenericTask mLikeTask;						// 赞task

	private TextView tvLike;	// 点赞
	private TextView tvLikePeople; // 点赞人

    private TextView tvReply; // 评论数

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("Image", mImage);
        outState.putSerializable("Info", mMoreInfo);
        outState.putInt("index", index);
        outState.putLong("oap_id", oap_id);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // A fresh start reads the intent extras; a recreated activity reads the same four keys
        // from the saved bundle.
        if(savedInstanceState == null) {
            Bundle bundle = this.getIntent().getExtras();
            mImage = (Image) bundle.getSerializable("Image");
            mMoreInfo = (PicMoreInfo) bundle.getSerializable("Info");
            this.index = bundle.getInt("index");
            oap_id = bundle.getLong("oap_id");
        } else {
            mImage = (Image) savedInstanceState.getSerializable("Image");
            mMoreInfo = (PicMoreInfo) savedInstanceState.getSerializable("Info");
            index = savedInstanceState.getInt("index");
            oap_id = savedInstanceState.getLong("oap_id");
        }
		// Fields are restored before the views are built because initComponentValue reads mImage
		// and mMoreInfo. The first page is only requested once the adapter exists.
		setContentView(R.layout.photo_comment_list_view);
		
		initComponent();
		initComponentValue();
        initEvent();

        loadCommentList(true);
    }
	
	@Override
	protected void initComponent() {
        ivParise = (ImageView)  findViewById(R.id.like);

		mCommentListView = (PullToRefreshListView) findViewById(R.id.comment_list);
		// Pull gestures are off; more pages are fetched by the last-item-visible listener instead.
		mCommentListView.setMode(PullToRefreshBase.Mode.DISABLED);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeaderView = inflater.inflate(R.layout.photo_comment_header, null);
        // Passing false keeps the header row unselectable, so list taps on it are ignored.
        mCommentListView.getRefreshableView().addHeaderView(mHeaderView, null, false);	//添加headview到listview
        footView = (LinearLayout)inflater.inflate(R.layout.list_view_footer, null);
        // The footer is shown while a next page loads and hidden by getCommentListTaskListener
        // when the load ends.
        mCommentListView.getRefreshableView().addFooterView(footView, null, false);     //添加footView到listview
		mEdtContent = (EditText) findViewById(R.id.comment_content);
		mSmileyGridView = (GridView) findViewById(R.id.smiley_grid_view);
		rootview = findViewById(R.id.root);
	}
	
	@Override
	protected void initComponentValue() {
        // Must run after initComponent, because it binds header views and sets the like image on
        // ivParise.
        initHeaderView(mHeaderView, this.mImage);
        mAdapter = new PhotoCommentListAdapter(this);
        mCommentListView.setAdapter(mAdapter);

		mSmileyGridViewAdapter = new SmileyGridViewAdapter(this);
		mSmileyGridView.setAdapter(mSmileyGridViewAdapter);
        updateLikeDrawable();
	}
	
	@Override
	protected void initEvent() {
        ivParise.setOnClickListener(this);
		mEdtContent.setOnClickListener(this);
		findViewById(R.id.smiley).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		findViewById(R.id.at).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
        mSmileyGridView.setOnItemClickListener(this);
		mCommentListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
                // No further page is fetched until the first page has filled the adapter, and none
                // once hasAllComment is set.
                if (mAdapter == null || mAdapter.getCount() == 0 || hasAllComment) {
                    return;
                } else {
                    footView.setVisibility(View.VISIBLE);
                    loadCommentList(false);
                }
			}
		});

		rootview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// The height check runs only while the keyboard is flagged as shown or the smiley
				// grid is hidden. While the grid is open and the flag is false, the flag is left
				// alone.
				if (isInputShow == true || mSmileyGridView.getVisibility() != View.VISIBLE) {
					int heightDiff = rootview.getRootView().getHeight() - rootview.getHeight();
					// A root-to-view height gap over 100 pixels is treated as the soft keyboard
					// being up; onKeyUp reads the flag.
					if (heightDiff > 100) {
						isInputShow = true;
					} else {
						isInputShow = false;
					}
				}
			}
		});
	}

    /**
     * Set by getCommentListTaskListener when a short page arrives; once true it blocks further
     * next-page loads.
     */
    private boolean hasAllComment = false;
	/** 加载评论列表
	 *
	 */
	private void loadCommentList(boolean isFirst) {
		// A load is skipped while one is running, so repeated last-item events do not start
		// overlapping requests.
		if(mGetCommentListTask == null
				|| mGetCommentListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetCommentListTask = new GetCommentListTask();
			mGetCommentListTask.setListener(getCommentListTaskListener);
			TaskParams params = new TaskParams();
            params.put("isFirst", isFirst);
			mGetCommentListTask.execute(params);
		}
	}
	
	/** 请求获取数据
	 */
	private void getCommentList(TaskParams paras) {
        // Cleared before every attempt so a failure on an earlier page does not mark this one
        // failed.
        mLoadFailed = false;
        try {
            // The first page is requested with an empty cursor.
            boolean isFirst = paras.getBoolean("isFirst");
            if(isFirst) {
                // This runs on the task's background thread. mLoadedList is only read back in
                // onPostExecute, after the task finishes.
                mLoadedList = NdWeiboManager.getInstance(this).getPhotoComment(mImage.getImageId() + "", PAGE_SIZE, 1, "", "");
            } else {
                // A later page passes the cid of the last loaded comment as its cursor, so
                // mCommentList must already hold at least one item.
                mLoadedList = NdWeiboManager.getInstance(this).getPhotoComment(mImage.getImageId() + "", PAGE_SIZE, 1, "", mCommentList.get(mCommentList.size() - 1).cid);
            }
        } catch (Exception e) {
            e.printStackTrace();	// 抛出异常则数据获取失败
            mLoadedList = null;
            mLoadFailed = true;
        }
	}
	
	
	/**
	 * 获取照片作者ID
	 * @return
	 */
	private long getImageOwnerId() {
        // For example, a creator uid of 0 or a null image yields oap_id, while a creator uid of 42
        // yields 42.
        return (mImage != null && mImage.getCreateUid() != 0) ? mImage.getCreateUid() : this.oap_id;
	}
	
	/** 初始化HeaderView
	 * @param view
	 * @param image
	 */
	private void initHeaderView(View view, Image image) {
    	ImageView imgAvatar = (ImageView) view.findViewById(R.id.avatar);
        TextView txtName = (TextView) view.findViewById(R.id.name);
        TextView txtTime = (TextView) view.findViewById(R.id.time);
        AsyncImageView imgContent = (AsyncImageView) view.findViewById(R.id.content);
        // Values are read from the mImage field; if it is null, the avatar, name, time and photo
        // stay as the layout set them.
        if(mImage != null) {
        	SimpleHeadImageLoader.display(imgAvatar, getImageOwnerId());
            // Shows the cached user's getComment text, or the bare owner id if the user is not in
            // the cache.
            OapUser user = UserCacheManager.getInstance().getUser(this.getImageOwnerId());
        	if(user != null) {
            	txtName.setText(user.getComment());
            } else {
            	txtName.setText(getImageOwnerId() + "");
            }
            imgContent.setDefaultImageResource(R.drawable.card_album_default);		//加载图片时候用加载出默认的现实的图片
            // The 480-size URL gets the current session id appended before it is loaded.
            imgContent.setUrl(DownImageTask.appendSid2Url(GlobalVariable.getInstance().
                    getSysconfiguration().getSessionId(), mImage.getUrl_480()));
            txtTime.setText(mImage.getCreateTime());
		}

        tvLike = (TextView) view.findViewById(R.id.like_count);
        tvLikePeople = (TextView) view.findViewById(R.id.like_people);
        tvReply = (TextView) view.findViewById(R.id.comment_count);
        // The comment count is formatted into the comment_count string; the send listener
        // reformats it after each successful post.
        tvReply.setText(String.format(this.getString(R.string.comment_count), mMoreInfo.getCommentCount()));

        updateLike();
	}

    private void updateLike() {
        // Also used after a like toggle to refresh both the count text and the icon.
        tvLike.setText(getString(R.string.like_count_label, mMoreInfo.getPraiseCount()));
        updateLikeDrawable();
    }

    private void updateLikeDrawable() {
        // A flag of 1 shows the pressed icon; any other value shows the normal icon.
        if(mMoreInfo.getIspraise() == 1) {
            ivParise.setImageResource(R.drawable.actionbar_like_press);
        } else {
            ivParise.setImageResource(R.drawable.actionbar_like);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
            doBack();
			break;
		case R.id.comment_content:
			mSmileyGridView.setVisibility(View.GONE);
			isSmileyShow = false;
			break;
		case R.id.smiley:
			// Each tap swaps the keyboard and the smiley grid, then flips isSmileyShow to match.
			if(isSmileyShow == true){
				Utils.showSoftInputMethod(this, mEdtContent);
				mSmileyGridView.setVisibility(View.GONE);
			} else {
				Utils.collapseSoftInputMethod(PhotoCommentActivity.this, mEdtContent.getWindowToken());
				mSmileyGridView.setVisibility(View.VISIBLE);
			}
			isSmileyShow = !isSmileyShow;
			break;
		case R.id.send:
			// Text that is empty after trimming is rejected with a toast and sends nothing.
			if(mEdtContent.getText().toString().trim().length() == 0) {
				ToastUtils.display(this, "请输入要评论的内容！");
				return;
			} else {
				// Taps while a send is still running are ignored.
				if(mSendCommentTask != null
						&& AsyncTask.Status.RUNNING == mSendCommentTask.getStatus()) {
				
				} else {
					mSendCommentTask = new SendCommentTask();
					mSendCommentTask.setListener(SendCommentTaskListener);
					TaskParams params = new TaskParams();
					mSendCommentTask.execute(params);
				}
			}
			break;
		case R.id.at:
			atFriend();
			break;
		
		case R.id.like:
			// A new like request starts only when the info record exists and no like request is
			// running.
			if(mMoreInfo != null
					&& (mLikeTask == null
					|| AsyncTask.Status.RUNNING != mLikeTask.getStatus())) {
				mLikeTask = new LikeTask();
				mLikeTask.setListener(likeTaskListener);
				TaskParams params = new TaskParams();
				mLikeTask.execute(params);
			}
			break;
		
		default:
			break;
		}
	}
	
	/************************异步调用*****************************/
	private TaskListener getCommentListTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
            // On a failed load only the footer is hidden; the list and hasAllComment stay
            // unchanged, so scrolling to the end can retry.
            if(result != TaskResult.OK) {
                footView.setVisibility(View.GONE);
                return;
            }
            // Takes the background result and clears the shared field so the next load starts from
            // null.
            ArrayList<PicCommentInfo> loaded = mLoadedList;
            mLoadedList = null;
            // A null list or a short page (say 3 when PAGE_SIZE is 5) sets
            // hasAllComment, after which onLastItemVisible never loads again. No path in this
            // class clears the flag.
            if(loaded == null || loaded.size() < PAGE_SIZE) {
                hasAllComment = true;
            }
            if(loaded != null) {
                if(mCommentList == null) {
                    mCommentList = new ArrayList<PicCommentInfo>();
                }
                mCommentList.addAll(loaded);
            }
            mAdapter.setCommentList(mCommentList);
            mAdapter.notifyDataSetChanged();
            footView.setVisibility(View.GONE);
		}
	};

    private class GetCommentListTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
        	getCommentList(params[0]);
            // FAILED covers both a thrown exception and a null list; OK carries a possibly short
            // page in mLoadedList.
            return mLoadFailed || mLoadedList == null ? TaskResult.FAILED : TaskResult.OK;
        }
    }
    
	private TaskListener SendCommentTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result == TaskResult.OK) {
				// The new comment goes first, then the existing ones: with [a, b] loaded and c
				// sent, mTempList becomes [c, a, b] and is copied back into mCommentList.
				PicCommentInfo info = ((SendCommentTask)task).info;
                if(mTempList == null) {
                    mTempList = new ArrayList<PicCommentInfo>();
                }
                mTempList.add(info);
                if(mCommentList == null) {
                    mCommentList = new ArrayList<PicCommentInfo>();
                } else {
                    mTempList.addAll(mCommentList);
                    mCommentList.clear();   //先清空，在添加到CommentList中
                }
                mCommentList.addAll(mTempList);
                mTempList.clear();
                mAdapter.setCommentList(mCommentList);
                mAdapter.notifyDataSetChanged();

				// Input is cleared, the count is raised by one and the smiley grid is closed only
				// on success.
				mEdtContent.setText("");
                mMoreInfo.setCommentCount(mMoreInfo.getCommentCount() + 1);    // 增加评论数
                tvReply.setText(String.format(getString(R.string.comment_count), mMoreInfo.getCommentCount()));
				ToastUtils.display(PhotoCommentActivity.this, "发送评论成功！");
				mSmileyGridView.setVisibility(View.GONE);//收起表情
				isSmileyShow = false;
			} else {
				ToastUtils.display(PhotoCommentActivity.this, "发送评论失败！");
			}
			// The keyboard is collapsed whether the send succeeded or failed.
			Utils.collapseSoftInputMethod(PhotoCommentActivity.this, mEdtContent.getWindowToken());
		}
	};

    private class SendCommentTask extends GenericTask {
        public PicCommentInfo info;
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            // Posts the current input text for this image; a null reply from the manager counts as
            // failure.
            info = NdWeiboManager.getInstance(PhotoCommentActivity.this).addPhotoComment(mImage.getImageId() + "", mEdtContent.getEditableText().toString());
            return info != null ? TaskResult.OK : TaskResult.FAILED;
        }
    }

	private class LikeTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
            boolean bRet = false;
            // A flag of 0 sends a praise add and any other value sends a delete, both for the
            // owner id, the current user id and the image id.
            if(mMoreInfo.getIspraise() == 0) {
                try {
                    bRet = new PraiseCom().facepraiseadd(getImageOwnerId(), GlobalVariable.getInstance().getUid(), mImage.getImageId());
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    bRet = new PraiseCom().facepraisedel(getImageOwnerId(), GlobalVariable.getInstance().getUid(), mImage.getImageId());
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
            // An HttpException leaves bRet false, so the request reports FAILED.
            return bRet ? TaskResult.OK : TaskResult.FAILED;
		}
	}
	
	private TaskListener likeTaskListener = new TaskAdapter() {
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
            // The flag and count are read before any change so the toast and the arithmetic use
            // the pre-request state.
            int isPraise = mMoreInfo.getIspraise();
            int count = mMoreInfo.getPraiseCount();
            String content = "";
			if(result == TaskResult.OK) {
				// 更改赞状态
                mMoreInfo.setIspraise(1 - isPraise);
                if(isPraise == 0) {
                    content = "赞成功！";
                    mMoreInfo.setPraiseCount(count + 1);
                } else {
                    content = "取消赞成功！";
                    mMoreInfo.setPraiseCount(count - 1);
                }
				updateLike();
			} else {
                if(result == TaskResult.FAILED) {
                    if(isPraise == 0) {
                        content = "赞失败！";
                    } else {
                        content = "取消赞失败！";
                    }
                }
			}
			// For a result that is neither OK nor FAILED, content stays empty and an empty toast
			// is shown.
			ToastUtils.display(PhotoCommentActivity.this, content);
		}
	};
	

	/**@艾特朋友
	 */
	private void atFriend() {
    	Intent intent = new Intent(this, ContactListActivity.class);
    	// The request code 101 must match the case handled in onActivityResult.
    	startActivityForResult(intent, 101);// 评论的at回调标记
	}
	
	private void doBack() {
        // The result carries index and the possibly changed mMoreInfo so the caller can update its
        // own entry.
        Intent intent = new Intent(ACTION_MORE_CHANGE);
        intent.putExtra("index", index);
        intent.putExtra("info", mMoreInfo);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first closes the smiley grid; with the grid closed it leaves only when the keyboard
		// is not flagged as shown. The key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mSmileyGridView.getVisibility() == View.VISIBLE) {
				mSmileyGridView.setVisibility(View.GONE);
				isSmileyShow = false;
			} else {
				if(isInputShow == false) {
					doBack();
				}
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each grid item is a drawable resource id, which is mapped to its smiley text.
		int resId = mSmileyGridViewAdapter.getItem(position);
		addSmileyRes(resId);
	}

	/**在光标处插入表情
	 */
	private void addSmileyRes(int resId) {
		// The smiley text goes in at the cursor: "ab|cd" with smiley S gives "abScd" before
		// Utils.resolveSmiley turns it into spans.
		String strSmiley = SmileyMap.SMILEY_MAP.get(resId);
		int cursorPostion = mEdtContent.getSelectionStart();
		String sourceString = mEdtContent.getEditableText().toString();
		String subBeginString = sourceString.substring(0, cursorPostion);
		String subEndString = sourceString.substring(cursorPostion);
		String subSmileyString = strSmiley + subEndString;
		SpannableString ss = Utils.resolveSmiley(PhotoCommentActivity.this, subBeginString + subSmileyString);
		mEdtContent.setText(ss);
		// The cursor moves to the end of the whole text, not to just after the smiley.
		mEdtContent.setSelection(ss.length());
	}
	
	 /** 回复评论
	  * @param comment
	  */
	 public void selectComment(PicCommentInfo comment) {
         mEdtContent.requestFocus();
         // Replaces any text already typed with a "回复 nickname:" prefix and puts the cursor after
         // it.
         String prefixContent = "回复 " + comment.nickname + ":";
         mEdtContent.setText(prefixContent);
         mEdtContent.setSelection(prefixContent.length());
         Utils.showSoftInputMethod(PhotoCommentActivity.this, mEdtContent);
	 }
	 
	 @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         switch (requestCode) {
               case 101:
                // 评论的at回调标记
                if (resultCode == RESULT_OK) {
                    String atString = data.getStringExtra("name");
                    if (!TextUtils.isEmpty(atString)) {
                        // The returned name is inserted at the cursor: "hi|there" with "@x" gives
                        // "hi@xthere", and the cursor lands at 4, just after the name.
                        int cursorPostion = mEdtContent.getSelectionStart();
                        String sourceString = mEdtContent.getEditableText().toString();
                        String subBeginString = sourceString.substring(0, cursorPostion);
                        String subEndString = sourceString.substring(cursorPostion);
                        subBeginString += atString;
                        mEdtContent.setText(subBeginString + subEndString);
                        mEdtContent.setSelection(subBeginString.length());
                   }
                }
                break;

            default:
                break;
        }
    }
}
