/*
 * Screen for writing a new post or reposting an existing one into a chosen group, then handing the
 * finished post to PostTweetService. onCreate reads the launch extras, wires every view to this
 * activity as listener and may start LocManager, whose results arrive through mhandler. The photo,
 * attachment, topic, friend and location pickers are launched with startActivityForResult, and
 * onActivityResult folds their answers into the edit text or into fields such as mUploadImagePath,
 * mAffixPath and mLocationResult. send() reads those fields into one Intent. isSmileyShow records
 * whether the smiley grid or the soft keyboard currently owns the bottom of the screen.
 */
package com.nd.android.u.weibo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.chat.bean.SmileyMap;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.buss.PostTweetService;
import com.nd.android.u.weibo.util.ImageResizer;
import com.nd.android.u.weibo.util.LocManager;
import com.nd.android.u.weibo.util.Utils;
import com.nd.android.u.weibo.util.WeiboSharedPreferences;
import com.nd.teamfile.ui.FileExplorer;
import com.nd.weibo.buss.nd.parser.json.WeiQunListParser;
import com.nd.weibo.buss.type.GeoInfo;
import com.nd.weibo.buss.type.WeiQunInfo;
import com.nd.weibo.buss.type.WeiQunList;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity itself is the listener for view clicks, smiley grid taps, group switching and edits
 * to the text box.
 */
public class TweetComposeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, CycleSelectionView.OnCycleItemClickListener, TextWatcher {
	private static final String TAG = "TweetComposeActivity";

	/**
	 * Request codes for startActivityForResult; the topic and file pickers use the literal codes
	 * 1100 and 1101 instead.
	 */
	private static final int CAMERA_PICKED_WITH_DATA = 100;
	private static final int ALBUM_PICKED_WITH_DATA = 101;
	private static final int LOCATION_PICKED_WITH_DATA = 102;
	private static final int AT_FRIEND_WITH_NAME = 103;

	/**
	 * Character limit checked both by send() and by the counter in afterTextChanged, measured as
	 * the String length of the edit text.
	 */
	private static final int MAX_SIZE_OF_TWEET = 140;

	/**
	 * 原文微博ID，大于0表示是在转发微博
	 */
	private long mRetweetId;

	/**
	 * 微群ID
	 */
	private long mQid;

	/**
	 * 默认要插入的正文
	 */
	private String mContent;

	private EditText mEdtContent;

	/**
	 * Image to upload, sent as "file_path"; set by the camera or album pick and null while no
	 * photo is chosen.
	 */
	private String mUploadImagePath;

	/**
	 * True while the smiley grid replaces the soft keyboard; every path that hides the grid also
	 * resets this so the smiley button and back key toggle correctly.
	 */
	private boolean isSmileyShow = false;
	private GridView mSmileyGridView;
	private SmileyGridViewAdapter mSmileyGridViewAdapter;
	private CycleSelectionView mCycleSelectionView;

	private LocManager mLocManager;
	/**
	 * Location to attach; null means no "geo" extra is sent.
	 */
	private GeoInfo mLocationResult;
	private TextView tvLocation;
	/**
	 * Path returned by the file explorer; sent as "attach_path" only when not empty.
	 */
	private String mAffixPath;
    private TextView mAffixView;

	//剩余可用字数或超出的字数
	private TextView mTxtWordsTip;

	/**
	 * Receives LocManager results: what 0 carries a GeoInfo, or null when locating gave nothing,
	 * and what 1 means failure.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mLocationResult = (GeoInfo) msg.obj;
				if (mLocationResult != null) {
					tvLocation.setText(mLocationResult.getAddress());
				} else {
					tvLocation.setText(R.string.locate_fail);
				}
				break;
			case 1:
				tvLocation.setText(R.string.locate_fail);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tweet_compose);
        // A retweet_id above 0 marks a repost, which hides the photo and attachment areas and
        // never registers their click listeners.
        mRetweetId = getIntent().getLongExtra("retweet_id", 0);
        mContent = getIntent().getStringExtra("content");
		mQid = getIntent().getLongExtra("qid", 0);

		mEdtContent = (EditText) findViewById(R.id.content);
		mEdtContent.setOnClickListener(this);
		mEdtContent.addTextChangedListener(this);

		mTxtWordsTip = (TextView) findViewById(R.id.words_tip);

        mAffixView = (TextView) findViewById(R.id.tvAffix);

        if (mRetweetId > 0) {
            findViewById(R.id.photo_content).setVisibility(View.GONE);
            findViewById(R.id.affix_content).setVisibility(View.GONE);
            mEdtContent.setHint(R.string.weibo_compose_retweet_hint);
        } else {
            findViewById(R.id.photo).setOnClickListener(this);
            findViewById(R.id.affix).setOnClickListener(this);
            mEdtContent.setHint(R.string.weibo_compose_post_hint);
        }
		findViewById(R.id.topic).setOnClickListener(this);
		findViewById(R.id.at).setOnClickListener(this);
		findViewById(R.id.smiley).setOnClickListener(this);
		mSmileyGridView = (GridView) findViewById(R.id.smiley_grid_view);
		mSmileyGridViewAdapter = new SmileyGridViewAdapter(this);
		mSmileyGridView.setAdapter(mSmileyGridViewAdapter);
		mSmileyGridView.setOnItemClickListener(this);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);

		View titleSelection = findViewById(R.id.actionbar_title);
		// The cached group list is stored as JSON; a missing value or a parse error leaves
		// groupList null, and it is passed to CycleSelectionView as is.
		String jsonString = WeiboSharedPreferences.getInstance(this).getString("weiqun_list");
		WeiQunList groupList = null;
		if (jsonString != null) {
			try {
				groupList = new WeiQunListParser().parse(new JSONArray(jsonString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		CycleSelectionView.Industry industry;
		//0是公司版本1是教育版
		int unitType = GlobalVariable.getInstance().getCurrentUser().getUnittype();
		if (unitType == 0) {
			industry = CycleSelectionView.Industry.COM;
		} else {
			industry = CycleSelectionView.Industry.EDU;
		}
		mCycleSelectionView = new CycleSelectionView(titleSelection, groupList, CycleSelectionView.Mode.MODE_READ, industry);
		// Preselects the group from the "qid" extra; onCycleItemClick later overwrites mQid, which
		// is what send() posts to.
		mCycleSelectionView.setCurrentWeiqun(mQid);
		mCycleSelectionView.setOnCycleItemClickListener(this);
		titleSelection.setOnClickListener(this);

		// Prefilled text is rendered with smiley images; the cursor goes to the end for a new post
		// and to the start for a repost.
		if (mContent != null) {
			mEdtContent.setText(Utils.resolveSmiley(this, mContent));
			mEdtContent.requestFocus();

			if (mRetweetId == 0) {
				mEdtContent.setSelection(mContent.length());
			} else {
				mEdtContent.setSelection(0);
			}
			Utils.showSoftInputMethod(this, mEdtContent);
		}
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvLocation.setOnClickListener(this);
		LinearLayout llextend = (LinearLayout) findViewById(R.id.llextend);
		if (mRetweetId == 0) {
			llextend.setVisibility(View.VISIBLE);
		} else {
			llextend.setVisibility(View.GONE);
		}
		// Without a network only a warning is shown and locating is skipped; locating starts only
		// for new posts and only when LocManager.isneedLocation allows it.
		if (!IMSUtils.JudgeNetWorkStatus()) {
			Toast.makeText(this, com.nd.weibo.R.string.net_warn_no_network, Toast.LENGTH_LONG).show();
		} else if (mRetweetId == 0 && LocManager.isneedLocation(this)) {
			mLocManager = new LocManager(this, mhandler);
			mLocManager.initLocation();
			mLocManager.startLocate();
			tvLocation.setText(R.string.locating);
		}
	}

	@Override
	public void onResume() {
		Utils.showSoftInputMethod(this, mEdtContent);
		// Each return to the screen shows the keyboard and hides the smiley grid, keeping
		// isSmileyShow in step.
		mSmileyGridView.setVisibility(View.GONE);
		isSmileyShow = false;
		super.onResume();
	};

	public void showInput(View v) {
		mSmileyGridView.setVisibility(View.GONE);
		Utils.showSoftInputMethod(this, mEdtContent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.actionbar_title:
			mCycleSelectionView.showLikePopDownSelection();
			break;
		case R.id.content:
			mSmileyGridView.setVisibility(View.GONE);
			isSmileyShow = false;
			break;
		case R.id.at:
			//发送微博，插入好友，把表情键盘消去
			if (isSmileyShow) {
				Utils.showSoftInputMethod(this, mEdtContent);
				mSmileyGridView.setVisibility(View.GONE);
				isSmileyShow = false;
			}
			atFriend();
			break;
		case R.id.smiley:
			// Toggles between the keyboard and the smiley grid, collapsing the keyboard before
			// showing the grid.
			if (isSmileyShow) {
				Utils.showSoftInputMethod(this, mEdtContent);
				mSmileyGridView.setVisibility(View.GONE);
			} else {
				Utils.collapseSoftInputMethod(this, mEdtContent.getWindowToken());
				mSmileyGridView.setVisibility(View.VISIBLE);
			}
			isSmileyShow = !isSmileyShow;
			break;
		case R.id.send:
			send();
			break;
		case R.id.tvLocation:
			goToLocateSearch();
			break;
		case R.id.topic:
			// The topic picker result is merged into the text in onActivityResult under request
			// code 1100.
			Intent intent = new Intent(this, InsertTopicActivity.class);
			startActivityForResult(intent, 1100);
			break;
		case R.id.photo:
			photoPick();
			break;
        case R.id.affix:
            Intent intentFile = new Intent(this, FileExplorer.class);
            startActivityForResult(intentFile, 1101);
            break;
		}

	}

	private void goToLocateSearch() {
		Intent intent = new Intent(this, LocationSearchActivity.class);
		// The search screen is titled with the name of the currently selected group.
		intent.putExtra("title", mCycleSelectionView.getCurrentWeiqun().getName());
		startActivityForResult(intent, LOCATION_PICKED_WITH_DATA);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter maps a grid position to a smiley resource id, which addSmileyRes turns into
		// text at the cursor.
		int res = mSmileyGridViewAdapter.getItem(position);
		addSmileyRes(res);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		// While the smiley grid is open, the first Back press closes the grid and restores the
		// keyboard instead of leaving the screen; repeated presses fall through to the default
		// handling.
		case KeyEvent.KEYCODE_BACK:
			if (isSmileyShow) {
				if (event.getRepeatCount() == 0) {
					mSmileyGridView.setVisibility(View.GONE);
					Utils.showSoftInputMethod(this, mEdtContent);
					isSmileyShow = false;
					result = true;
					break;
				}
			}

		// Also reached by fall-through from the Back case when the grid is hidden or the key is
		// repeating.
		default:
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Checks run in order: network, then non-blank content, then the 140-character limit. Only
	 * when all pass is the service started and the screen closed. For example, "   " trims to
	 * empty and gets the empty-post toast, while 141 characters get the limit toast.
	 */
	private void send() {
		if (!IMSUtils.JudgeNetWorkStatus()) {
			Toast.makeText(this, com.nd.weibo.R.string.net_warn_no_network, Toast.LENGTH_LONG).show();
		} else {
			String content = mEdtContent.getEditableText().toString();

			if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
				if (content.length() > MAX_SIZE_OF_TWEET) {
					Toast.makeText(this, "超过140个字的限制了哦，整理后再发吧", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, PostTweetService.class);
					intent.putExtra("qid", mQid);

					if (mRetweetId != 0) {
						intent.putExtra("retweet_id", mRetweetId);
					}
					// Sina extras are copied from the launch intent, defaulting to 0 and false
					// when absent.
					intent.putExtra("retweet_sina_id", getIntent().getLongExtra("retweet_sina_id", 0));
					intent.putExtra("is_only_sina", getIntent().getBooleanExtra("is_only_sina", false));

					intent.putExtra("content", content);
					// Put even when null, unlike the attachment path.
					intent.putExtra("file_path", mUploadImagePath);
					if (!TextUtils.isEmpty(mAffixPath)) {
						intent.putExtra("attach_path", mAffixPath);
					}
					if (mLocationResult != null) {
						intent.putExtra("geo", mLocationResult.toJsonString());
						// Sending with a location stores the preference so the next compose screen
						// starts locating again.
						LocManager.saveneedLocation(this, true);// 发送微博的时候是否需要开启定位选项为真
					}

					startService(intent);
					finish();
				}
			} else {
				Toast.makeText(this, "不能发表空的微博，请输入内容", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Splits the text at the selection start, appends the smiley's text code to the head,
	 * re-renders the whole text and puts the cursor right after the insertion. For example, with
	 * "abc" and the cursor at 2, a 4-character code gives head length 6, so the cursor lands at 6.
	 */
	private void addSmileyRes(int res) {
		String smiley = SmileyMap.SMILEY_MAP.get(res);
		int position = mEdtContent.getSelectionStart();
		String srcContent = mEdtContent.getEditableText().toString();
		String headContent = srcContent.substring(0, position);
		String footContent = srcContent.substring(position);
		headContent += smiley;

		SpannableString sp = Utils.resolveSmiley(this, headContent + footContent);
		mEdtContent.setText(sp);
		mEdtContent.setSelection(headContent.length());
	}

	private void atFriend() {
		WeiQunInfo weiquninfo = mCycleSelectionView.getCurrentWeiqun();
		Intent intent = new Intent(this, ContactListActivity.class);
		// The contact picker gets the current group's class id and category; the chosen name is
		// inserted in onActivityResult under AT_FRIEND_WITH_NAME.
		intent.putExtra("classId", weiquninfo.getClassId());
		intent.putExtra("classType", weiquninfo.getCategory());
		startActivityForResult(intent, AT_FRIEND_WITH_NAME);
	}

	/**
	 * 选择照片，来自相机或者相册
	 */
	private void photoPick() {
		final String[] items = new String[] { "拍照", "从相册中选取" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("照片").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Item 0 is the camera and item 1 is the album, matching the order of items.
				switch (item) {
				case 0:
					startPickFromCamera();
					break;
				case 1:
					startPickFromAlbum();
					break;
				}
			}
		});
		final AlertDialog dlg = builder.create();
		dlg.show();
	}

	private void startPickFromCamera() {
		Intent localIntent;
		// The camera writes to the fixed temp file passed as "output", and afterCameraPick reads
		// the same path back.
		localIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		File tmpFile = getCameraTmpFile();
		Uri localUri = Uri.fromFile(tmpFile);
		localIntent.putExtra("output", localUri);
		localIntent.putExtra("android.intent.extra.videoQuality", 50);
		startActivityForResult(localIntent, CAMERA_PICKED_WITH_DATA);
	}

	private void startPickFromAlbum() {
		Intent localIntent;
		localIntent = new Intent("android.intent.action.PICK");
		localIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
		startActivityForResult(localIntent, ALBUM_PICKED_WITH_DATA);
	}

	private void afterCameraPick() {
		// The path is taken only if the camera actually produced the file; otherwise the previous
		// selection stays.
		File tmpFile = getCameraTmpFile();

		if (tmpFile.exists()) {
			mUploadImagePath = tmpFile.getPath();
			showPhoto();
		}
	}

	private void showPhoto() {
		if (!TextUtils.isEmpty(mUploadImagePath)) {
			// Decodes a sampled bitmap for a 48 by 72 target, rounds its corners with the compose
			// radius and shows it as the thumbnail background.
			findViewById(R.id.ivPhoto).setBackgroundDrawable(
					new BitmapDrawable(getResources(), ImageResizer.roundBitmap(ImageResizer.decodeSampledBitmapFromFile(
							mUploadImagePath, 48, 72, null), getResources().getDimensionPixelSize(R.dimen.compose_round_radius))));

			findViewById(R.id.ivPhoto).setVisibility(View.VISIBLE);
		}

	}

	private void afterAlbumPick(Uri uri) {
		// Looks up the file path and size of the picked image; when the query returns no row, the
		// URI's own path is used. The size is only logged.
		String[] cols = new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE };
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), uri, cols);

		if ((cursor == null) || (!cursor.moveToNext())) {
			mUploadImagePath = uri.getPath();
		} else {
			mUploadImagePath = cursor.getString(0);
			int srcSize = cursor.getInt(1);
			Log.d(TAG, "srcSize" + srcSize);
		}
		if (cursor != null) {
			cursor.close();
		}

		Log.d(TAG, "srcPath:" + mUploadImagePath);
		showPhoto();
	}

	private File getCameraTmpFile() {
		File dir = Environment.getExternalStorageDirectory();
		// A single path at the external storage root, so each camera shot overwrites the previous
		// one.
		String tmpFilePath = dir.getAbsolutePath() + "/camera-t.jpg";
		return new File(tmpFilePath);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel is ignored for every request. Other non-OK results toast for photo picks and
        // are dropped for location, but they still reach the branches below for the remaining
        // requests.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        boolean isFromPhotoPick = (requestCode == ALBUM_PICKED_WITH_DATA) || (requestCode == CAMERA_PICKED_WITH_DATA);

        if ((resultCode != RESULT_OK) && isFromPhotoPick) {
            Toast.makeText(this, "无法获取照片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (resultCode != RESULT_OK && requestCode == LOCATION_PICKED_WITH_DATA) {
            return;
        }
        // Before prepending the chosen topic, removes a leading "#...#" topic from the trimmed
        // text. For example, "#old#hi" has '#' at 0 and 4, so str becomes "hi" and the result is
        // topic + "hi". "##x" has its second '#' at 1 and is kept whole.
        if (requestCode == 1100) {
            String editable = mEdtContent.getText().toString();
            String str = editable.trim();
            int first = str.indexOf('#');
            if (first == 0) {
                int second = str.indexOf('#', 1);
                if (second != -1 && second != 1) {
                    str = str.substring(second + 1);
                }
            }
            mEdtContent.setText(Utils.resolveSmiley(TweetComposeActivity.this, data.getStringExtra("topic") + str));
            // The cursor goes to the end of the trimmed text.
            mEdtContent.setSelection(mEdtContent.getText().toString().trim().length());
        } else if (requestCode == 1101) {
            mAffixPath = data.getStringExtra("path");
            mAffixView.setText(new File(mAffixPath).getName());
            mAffixView.setVisibility(View.VISIBLE);
        } else if (requestCode == ALBUM_PICKED_WITH_DATA) {
            Uri uri = data.getData();
            afterAlbumPick(uri);
        } else if (requestCode == CAMERA_PICKED_WITH_DATA) {
            afterCameraPick();
        } else if (requestCode == LOCATION_PICKED_WITH_DATA) {
            // Action 1 switches locating off and clears the location. Action 2 parses the returned
            // geo JSON and labels it with the "more" text, else the address, else a fixed
            // placeholder.
            if (data != null) {
                int action = data.getIntExtra("action", 0);
                if (action == 1) {
                    // 关闭定位
                    stopLocate();
                    mLocationResult = null;
                    tvLocation.setText(R.string.insert_location);
                } else if (action == 2) {// 选中定位
                    mLocationResult = new GeoInfo();
                    mLocationResult.parseJsonString(data.getStringExtra("geo"));
                    if (!TextUtils.isEmpty(mLocationResult.getMore())) {
                        tvLocation.setText(mLocationResult.getMore());
                    } else if (!TextUtils.isEmpty(mLocationResult.getAddress())) {
                        tvLocation.setText(mLocationResult.getAddress());
                    } else {
                        tvLocation.setText("空地址");
                    }
                }
            }
        } else if (requestCode == AT_FRIEND_WITH_NAME) {
            if (data != null) {
                String name = data.getStringExtra("name");
                if (!TextUtils.isEmpty(name)) {
                    // Inserts the chosen name at the cursor the same way addSmileyRes inserts a
                    // smiley, leaving the cursor after the name.
                    int position = mEdtContent.getSelectionStart();

                    String srcContent = mEdtContent.getEditableText().toString();
                    String headContent = srcContent.substring(0, position);
                    String footContent = srcContent.substring(position);
                    headContent += name;

                    mEdtContent.setText(Utils.resolveSmiley(this, headContent + footContent));
                    mEdtContent.setSelection(headContent.length());
                }
            }
        }
    }

	// SelectionView切换群
	@Override
	public void onCycleItemClick(WeiQunInfo weiqunInfo) {
		// Switching groups changes only the target id used by send(); the text and pickers are
		// untouched.
		mQid = weiqunInfo.getQid();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates so LocManager no longer posts to mhandler after the screen is
		// gone.
		stopLocate();
	}

	public void stopLocate() {
		// mLocManager is null when locating never started, for example on reposts or without a
		// network.
		if (mLocManager != null) {
			mLocManager.stopLocate();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {

        // Below 130 characters the counter is hidden. From 130 to 140 it shows the remaining
        // count, so 135 shows "5". Above 140 it turns red and shows the excess as a negative
        // number, so 145 shows "-5".
        if (s.length() < 130) {
            mTxtWordsTip.setVisibility(View.GONE);
        } else if (s.length() <= MAX_SIZE_OF_TWEET) { //剩余可用字数
            mTxtWordsTip.setVisibility(View.VISIBLE);
            mTxtWordsTip.setText(String.valueOf(MAX_SIZE_OF_TWEET - s.length()));
            mTxtWordsTip.setTextColor(this.getResources().getColor(R.color.cloudy));
        } else { //已经超过字数限制，显示超出的字数
            mTxtWordsTip.setVisibility(View.VISIBLE);
            mTxtWordsTip.setVisibility(View.VISIBLE);
            mTxtWordsTip.setText(String.valueOf(MAX_SIZE_OF_TWEET - s.length()));
            mTxtWordsTip.setTextColor(0xffff0000);
        }
	}
}
