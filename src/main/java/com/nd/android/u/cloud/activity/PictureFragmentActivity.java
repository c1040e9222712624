/*
 * Shows a list of album pictures in a swipeable full-screen pager, with per-picture view counts,
 * likes and actions for the current page. The picture list and its start position come from the
 * launching intent or the saved state. A background task then fetches a parallel list of extra
 * info, and both lists are read at the same index (mIndex), which page changes, deletes and
 * comment results keep in step. The header actions work on the cached 480-size file at imgPath:
 * share, save, delete, and set as avatar or profile show photo. Each action runs as a task that is
 * only started when no earlier run of the same kind is still running.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.sliding.fragment.PictureFragment;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.com.PraiseCom;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.Base64Encoder;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.type.PicMoreInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own page-change and click listener, so onPageSelected and onClick below
 * route every pager swipe and button tap through reset and the task starters.
 */
public class PictureFragmentActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = "PictureFragmentActivity";
    /**
     * Not read anywhere in this class.
     */
    public static final int COUNT = 5;
    private ImageView ivBack; // 返回按钮
    private ImageView ivShare; // 分享按钮
    private ImageView praise; // 喜欢按钮
    private ImageView ivMore; // 更多
    
    private View browserLayout;
    private View commentLayout;
    
    private View rightLayout;
    private View loading; // 加载菊花
    
    private TextView tvIndex; // 界面索引数
    private TextView tvBrowserNum; // 浏览的次数
    private TextView tvParise; // 赞的次数

    /**
     * Pictures shown by the pager, in page order; the pager's page count is taken from this list's
     * size.
     */
    private ArrayList<Image> mPictureLists; // 浏览的图片
    /**
     * Extra info per picture, held at the same index as mPictureLists; it stays null until the
     * info task finishes, and code that reads it checks for null first.
     */
    private ArrayList<PicMoreInfo> mMoreInfoList;
    private ViewPager mPager;
    private PictureAdapter mAdapter;

    /**
     * Shared by the two lists and the pager; reset, the delete tasks and onActivityResult all move
     * it.
     */
    private int mIndex; // 当前图片的索引
    private int mCategory; // 相册的类别, 默认为-1

    /**
     * A boxed Long: it is unboxed when saved, compared with equals in setMoreView and used as the
     * owner fallback in getImageOwnerId.
     */
    private Long oap_id; // 相册用户ID
    /**
     * Recomputed by setMoreView for each shown picture; true shows the full popup menu, false
     * turns the header button into a plain save.
     */
    private boolean isMy; // 是不是用户自己的
    /**
     * Local path of the 480-size cached file for the current picture; share, save and getBitmap
     * only act when a file exists at this path.
     */
    private String imgPath;
    private Image mCurrentPicture;
    private PicMoreInfo mCurrentMoreInfo;

    private ProgressTask delPhotoTask;
    private ProgressTask delGPhotoTask;

    private GenericTask updateAvatarTask;
    private GenericTask updateShowTask;
    
    /**
     * The four bitmaps are filled by the upload tasks on their background threads and read by
     * their listeners afterwards to update the profile image caches.
     */
    private Bitmap mMyAvatar = null;
    private Bitmap mMyAvatarSmall = null;
    private Bitmap mMyShowAvatar = null;
    private Bitmap mMyShowAvatarBig = null;

    private GenericTask getPicInfoTask; // 查找图片的更多信息
    
    private GenericTask mShareTask;
    
    private boolean isGroupAlbum;
    /**
     * A value above zero marks the pictures as a group album, which changes the owner check, the
     * delete call and the menu entries.
     */
    private long mQid; // 群圈ID，用于分享图片到群圈。
    
    /**
     * Request code for the comment screen; onActivityResult only handles results that carry this
     * code.
     */
    public static int TO_COMMENT = 121;
    
    private ProgressTask mLikeTask;
    
    /**
     * Built on first use and then reused, so its entries are fixed by isGroupAlbum at that time.
     */
    private PopupWindow mPopWindow; // 更多的弹出框

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isMy", isMy);
        // oap_id is a Long and is unboxed here, so this line needs it to be non-null;
        // initComponentValue always sets it from a primitive.
        outState.putLong("oap_id", oap_id);
        outState.putSerializable("albumlist", mPictureLists);
        outState.putInt("position", mIndex);
        outState.putSerializable("infoList", mMoreInfoList);
        outState.putInt("category", mCategory);
        outState.putLong("qid", mQid);
        outState.putBoolean("isGroupAlbum", isGroupAlbum);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_fragment_activity);
        
        initComponent();
        initComponentValue(savedInstanceState);
        initEvent();
    }
    
    protected void initComponent() {
        ivBack = (ImageView) findViewById(R.id.header_left_view);
        ivShare=(ImageView)findViewById(R.id.header_right_share);
        ivMore = (ImageView) findViewById(R.id.header_right_more);

        browserLayout = findViewById(R.id.browserLayout);
        commentLayout = findViewById(R.id.commentLayout);
        rightLayout = findViewById(com.nd.weibo.R.id.rightLayout);
        loading = findViewById(R.id.loading);

        tvIndex = (TextView) findViewById(R.id.pic_index);
        tvBrowserNum = (TextView) findViewById(R.id.browse);
        tvParise = (TextView) findViewById(R.id.parseNum);
        praise = (ImageView) findViewById(R.id.parse);

        mPager = (ViewPager) findViewById(R.id.picture_pager);
    }
    
    /**
     * Both the intent and the saved bundle must hold a non-empty picture list with position inside
     * it, because the current picture is read by index with no bounds check.
     */
    @SuppressWarnings("unchecked")
    private void initComponentValue(Bundle savedInstanceState) {
        // A fresh start reads the intent and loads the extra picture info. A restore reuses the
        // saved info list and reloads it only when none was saved.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mIndex = intent.getIntExtra("position", 0);
            mPictureLists = (ArrayList<Image>) intent.getSerializableExtra("albumlist");
            oap_id = intent.getLongExtra("oap_id", 0L);
            mCategory = intent.getIntExtra("category", -1);
            mQid = intent.getLongExtra("qid", 0L);
            // A positive group circle ID is the only thing that sets isGroupAlbum on a fresh
            // start; with qid absent it defaults to 0 and the album is treated as a personal one.
            if (mQid > 0) { // QID > 0，认为是群图片。
                isGroupAlbum = true;
            }
            loadPicMoreInfo();
        } else {
            mIndex = savedInstanceState.getInt("position");
            mPictureLists = (ArrayList<Image>) savedInstanceState.getSerializable("albumlist");
            oap_id = savedInstanceState.getLong("oap_id");
            isMy = savedInstanceState.getBoolean("isMy");
            mMoreInfoList = (ArrayList<PicMoreInfo>) savedInstanceState.getSerializable("infoList");
            mCategory = savedInstanceState.getInt("category");
            mQid = savedInstanceState.getLong("qid");
            isGroupAlbum = savedInstanceState.getBoolean("isGroupAlbum");
            if (mMoreInfoList == null) {
                loadPicMoreInfo();
            }
        }

        // Runs on both paths, so the current picture and its path are set before the info arrives;
        // setPicturInfo later reads them again for the selected page.
        mCurrentPicture = mPictureLists.get(mIndex);
        // The file root must be set before the path is looked up, so imgPath points into the
        // 480-size cache that the pager's fragments are expected to fill.
        DownUtils.setFileRoot("480");
        imgPath = DownUtils.getImagePathByURL(mCurrentPicture.getUrl_480(), false);
        // The adapter is given a fixed page count; after a delete the count is changed through
        // setSize rather than read from the list.
        mAdapter = new PictureAdapter(getSupportFragmentManager(), mPictureLists.size());
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(mIndex);

        // Publishes the starting index to the shared global state as well.
        GlobalVariable.getInstance().setmIndex(mIndex);
        // On a fresh start, or on a restore where the info was not saved, the info listener calls
        // setPicturInfo once the fetch completes instead.
        if (savedInstanceState != null && mMoreInfoList != null) {
            setPicturInfo();
        }
    }
    
    protected void initEvent() {
        findViewById(R.id.commentLayout).setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        praise.setOnClickListener(this);
        mPager.setOnPageChangeListener(this);
    }

    private void loadPicMoreInfo() {
        // Starts a fetch only when none is running, so a second call during a fetch does nothing.
        // A finished task is replaced because an AsyncTask can run only once.
        if (getPicInfoTask == null || AsyncTask.Status.RUNNING != getPicInfoTask.getStatus()) {
            getPicInfoTask = new GetPicMoreInfo();
            getPicInfoTask.setListener(getPicMoreInfoListener);
            TaskParams params = new TaskParams();
            getPicInfoTask.execute(params);
        }
    }

    /**
     * Hides the pager and info bars while the info loads and shows the pager once it finishes.
     * The info bars and setPicturInfo only follow when the list was loaded.
     */
    private TaskListener getPicMoreInfoListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // onDestroy clears mAdapter, so a fetch that finishes after the activity is gone skips
            // the refresh.
            if (mAdapter != null) {
                // The adapter reports POSITION_NONE for every page, so this makes the pager
                // rebuild its page fragments.
                mAdapter.notifyDataSetChanged();
            }
            // A null list after an OK result is also treated as a failure, so the bars stay hidden
            // and only the pager is shown again.
            if (result == TaskResult.OK && mMoreInfoList != null) {
                setPicturInfo();
                browserLayout.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.display(PictureFragmentActivity.this, "获取图片信息失败！");
            }
            // The pager is shown on both success and failure so the pictures can still be browsed
            // without their counts.
            mPager.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }

        @Override
        public void onPreExecute(GenericTask task) {
            loading.setVisibility(View.VISIBLE);
            browserLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            mPager.setVisibility(View.INVISIBLE);
        }

    };

    /**
     * Refreshes the info bar and header for mIndex; it needs mMoreInfoList to be non-null and at
     * least as long as mPictureLists. For example, mIndex 0 in a list of 5 shows "1/5".
     */
    private void setPicturInfo() { // 读取图片信息
        mCurrentMoreInfo = mMoreInfoList.get(mIndex);
        mCurrentPicture = mPictureLists.get(mIndex);
        // The path follows the selected page, so share, save and the upload tasks always use the
        // file of the picture on screen.
        imgPath = DownUtils.getImagePathByURL(mCurrentPicture.getUrl_480(), false);

        tvIndex.setText((mIndex + 1) + "/" + mPictureLists.size());
        // The view count comes from the picture object, while the like count and like state come
        // from the info list.
        tvBrowserNum.setText(String.format(getString(R.string.browse_pre), mPictureLists.get(mIndex).getNav_cnt()));
        tvParise.setText(mMoreInfoList.get(mIndex).getPraiseCount() + "");
        // 初始化praise
        updateLikeDrawable(mMoreInfoList.get(mIndex).getIspraise());
        // Ownership depends on the current picture (uploader and group), so the header button is
        // rechecked on every page change.
        setMoreView();
        if (rightLayout.getVisibility() == View.GONE) {
            rightLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setMoreView() {
        // Cleared first so a page that fails every check below falls back to the save-only button.
        isMy = false;
        // 同时包含按钮更多和保存。
        if (isGroupAlbum) { // 群相册图片
            // In a group album the user counts as owner when they uploaded the picture or are
            // listed as a manager of its group.
            if (GlobalVariable.getInstance().getUid().longValue() == mCurrentPicture.getCreateUid()) { // 本人为上传者
                isMy = true;
            } else {
                // 本人为管理员
                List<OapGroupRelation> managerList = GlobalVariable.getInstance().findGroupManageByGid(mCurrentPicture.getGid());
                if (managerList != null) {
                    for (int i = 0; i < managerList.size(); i++) {
                        if (GlobalVariable.getInstance().getUid().longValue() == managerList.get(i).getUid()) {
                            isMy = true;
                            break;
                        }
                    }
                }
            }
        } else { // 非群相册图片
            // In a personal album ownership is judged by album owner ID rather than by uploader,
            // comparing the two Long values with equals.
            if (oap_id.equals((GlobalVariable.getInstance().getUid()))) {
                isMy = true;
            } else {
                isMy = false;
            }
        }
        // Owners get the more button that opens the popup menu; others get a save button, and
        // onClick treats both through the same view ID.
        if (isMy) { // 本人图片
            ivMore.setImageResource(R.drawable.bt_more);
            ((TextView) findViewById(R.id.header_right_more_tx)).setText(R.string.more);
        } else { // 其他人的图片
            ivMore.setImageResource(R.drawable.bt_save);
            ((TextView) findViewById(R.id.header_right_more_tx)).setText(R.string.save);
        }
    }
    
    /**
     * Gives the owner ID sent with like and unlike requests: the picture's uploader when known,
     * otherwise the album owner. A null image or an uploader ID of 0 uses oap_id.
     */
    private long getImageOwnerId(Image mImage) {
        if (mImage == null || mImage.getCreateUid() == 0) {
            return oap_id;
        } else {
            return mImage.getCreateUid();
        }
    }
    

    @Override
    protected void onDestroy() {
        // Cleared before the tasks are stopped so that late task callbacks see a null adapter and
        // skip it.
        mAdapter = null;
        // Cancels running delete and upload tasks so they do not reach this activity after it is
        // gone.
        stopTask();
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing

    }

    @Override
    public void onPageSelected(int position) {
        // Each swipe that settles on a page makes that page's picture the current one.
        reset(position);
    }

    /**
     * Pages are built from mPictureLists by position, while the count comes from mSize, which
     * callers must keep equal to the list size.
     */
    private class PictureAdapter extends FragmentStatePagerAdapter {
        private int mSize;

        public PictureAdapter(FragmentManager fm, int size) {
            super(fm);
            setSize(size);
        }

        /**
         * The delete tasks call this after removing a picture, before notifyDataSetChanged, so the
         * pager sees the new count.
         */
        public void setSize(int size) {
            mSize = size;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made for each page the pager asks for; the state adapter keeps
            // saved fragment state for pages it drops.
            return PictureFragment.newInstance(mPictureLists.get(position));
        }

        @Override
        public int getCount() {
            return mSize;
        }

        /**
         * Returning POSITION_NONE for every page makes notifyDataSetChanged discard and rebuild
         * all pages, which keeps the pages matching the list after a picture is removed.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Moves to a page and refreshes its bar when the info is loaded. The like button is enabled
     * again here because a like task started on the previous page disables it.
     */
    private void reset(int index) {
        mIndex = index;
        praise.setEnabled(true);
        if (mMoreInfoList != null) {
            setPicturInfo();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_left_view: // 返回按钮
            finish();
            break;
        // Sharing needs the downloaded file on disk; if the 480 file is not there yet only a wait
        // message is shown.
        case R.id.header_right_share: // 分享按钮
            File f = new File(imgPath);
            if (f.exists()) {// 如果图片存在的话
                doShare();
            } else {
                ToastUtils.display(this, "对不起，图片下载中，请稍后再试...");
            }
            break;
        case R.id.header_right_more: // 更多
            // Uses isMy as last set by setMoreView, so the choice follows the page currently
            // shown.
            if (isMy) {
                showMorePopupWindow();
            } else {
                doSave();
            }
            break;
        // This bar is only made visible after the info loads, so the info list is present when it
        // can be tapped.
        case R.id.commentLayout: // 评论
            Intent intent = new Intent(this, PhotoCommentActivity.class);
            Bundle bundle = new Bundle();
            // The comment screen gets the picture, owner ID, info and index; it must return the
            // index and the changed info under "index" and "info" for onActivityResult.
            bundle.putSerializable("Image", mPictureLists.get(mIndex));
            bundle.putLong("oap_id", oap_id);
            bundle.putSerializable("Info", mMoreInfoList.get(mIndex));
            bundle.putInt("index", mIndex);
            intent.putExtras(bundle);
            startActivityForResult(intent, TO_COMMENT);
            break;
        case R.id.parse: // 点赞
            // Passes the current objects; LikeTask changes this info object in place, so the list
            // entry changes with it.
            doLike(mCurrentMoreInfo, mCurrentPicture);
            break;
        }
    }

    private void doLike(PicMoreInfo info, Image photo) {
        // Ignores taps while a like request is still running, and LikeTask also disables the
        // button until it finishes.
        if (mLikeTask == null || AsyncTask.Status.RUNNING != mLikeTask.getStatus()) {
            mLikeTask = new LikeTask(PictureFragmentActivity.this, R.string.wait, info, photo);
            mLikeTask.execute();
        }
    }
    
    private void doShare() {
        // A share request is only started when no earlier one is still running; the result is
        // reported by the toasts in ShareTask, not by a task listener.
        if (mShareTask == null || AsyncTask.Status.RUNNING != mShareTask.getStatus()) {
            ToastUtils.display(PictureFragmentActivity.this, "分享图片中，请稍候...");
            mShareTask = new ShareTask();
            mShareTask.setListener(null);
            TaskParams params = new TaskParams();
            mShareTask.execute(params);
        }
    }
    
    /**
     * The photo is removed only after the user confirms; cancel just closes the dialog.
     */
    private void showDelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除该张照片?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doDelPhoto();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    public void showMorePopupWindow() {
        // Built once; later calls only show the saved window again below the button.
        if (mPopWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.compose_more_layout, null);
            ListView lv = (ListView) view.findViewById(R.id.lvMore);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            String[] content = null;
            // Group pictures get only save and delete, so the avatar and show photo positions
            // never occur for them.
            if (isGroupAlbum) {
                content = new String[] { "保存", "删除" };
            } else {
                content = new String[] { "保存", "删除", "设置为头像", "设置为形象照" };
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.more_opera, R.id.tvContent, content);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                    // The position maps to the order of the content array above: 0 save, 1 delete,
                    // 2 avatar, 3 show photo.
                    switch (position) {
                    case 0:
                        doSave(); // 保存照片
                        break;
                    case 1:
                        showDelDialog(); // 删除照片
                        break;
                    case 2:
                        updateAvatar(); // 设为头像
                        break;
                    case 3:
                        updateShow(); // 设为形象照
                        break;
                    }
                    // Closed after every choice, including delete, whose confirmation dialog is
                    // separate.
                    mPopWindow.dismiss();
                }
            });
            // 创建一个PopuWidow对象
            mPopWindow = new PopupWindow(view);
            mPopWindow.setWidth(LayoutParams.WRAP_CONTENT);
            mPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
            // PopupWindow needs a background drawable for outside touches and the back key to
            // close it; together with focusable and outside-touchable it closes on a tap
            // elsewhere.
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopWindow.setFocusable(true);
            mPopWindow.setOutsideTouchable(true);
        }
        // Shown under the more button, shifted up by 20 pixels.
        mPopWindow.showAsDropDown(ivMore, 0, -20);
    }

    /**
     * Picks the filled icon only for ispraise 1 and the normal one for any other value. The count
     * shown is read from mCurrentMoreInfo, not passed in, so it must already be updated.
     */
    public void updateLikeDrawable(int ispraise) {
        if (ispraise == 1) {
            praise.setImageResource(R.drawable.photo_praise_over);
        } else {
            praise.setImageResource(R.drawable.photo_praise_normal);
        }
        tvParise.setText(mCurrentMoreInfo.getPraiseCount() + "");
    }

    protected void doDelPhoto() {
        // Group pictures are removed through the group call, which needs the group ID; personal
        // pictures only need the image ID.
        if (isGroupAlbum) {
            if (delGPhotoTask == null || delGPhotoTask.getStatus() != AsyncTask.Status.RUNNING) {
                delGPhotoTask = new DelGPhotoTask(PictureFragmentActivity.this, R.string.wait, mCurrentPicture.getGid(), mCurrentPicture.getImageId());
                delGPhotoTask.execute();
            }
        } else {
            if (delPhotoTask == null || delPhotoTask.getStatus() != AsyncTask.Status.RUNNING) {
                delPhotoTask = new DelPhotoTask(PictureFragmentActivity.this, R.string.wait, mCurrentPicture.getImageId());
                delPhotoTask.execute();
            }
        }
    }

    /**
     * Copies the cached 480 file into the camera folder of external storage under its cached name
     * and adds it to the media store so the gallery lists it.
     */
    protected void doSave() {
        File f = new File(imgPath);
        if (f.exists()) {// 如果存在的话
            ToastUtils.display(PictureFragmentActivity.this, "开始保存图片...");
            String path = Environment.getExternalStorageDirectory() + "/DCIM/camera/";
            String name = DownUtils.getImageNameByURL(mCurrentPicture.getUrl_480(), false);
            FileInputStream fi = null;
            FileOutputStream fo = null;
            // Set only after both the copy and the media store insert finish, so the toast in
            // finally reports failure for an error at any step.
            boolean saved = false;
            try {
                fi = new FileInputStream(f);
                fo = new FileOutputStream(path + name);
                // Copies in 1 KB chunks until read returns -1 at end of file; the last write uses
                // only the bytes actually read.
                byte[] cp = new byte[1024];
                while (true) {
                    int curRead = fi.read(cp);
                    if (curRead == -1) {
                        break;
                    }
                    fo.write(cp, 0, curRead);
                }
                
                File file = new File(path + name);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.toString());
                values.put(MediaStore.Images.Media.DESCRIPTION, "save image ---");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // The taken date is the time of saving, not of the original photo.
                values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().getTime());
                ContentResolver cr = getContentResolver();
                cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                saved = true;
                
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed here whether the copy worked or not; a failing close is
                // only printed.
                if(fo!=null){
                    try {
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(fi!=null){
                    try {
                        fi.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                ToastUtils.display(PictureFragmentActivity.this, saved ? "保存图片成功！" : "保存图片失败！");
            }
        } else {
            ToastUtils.display(PictureFragmentActivity.this, "图片正在下载中，请稍后再试！");
        }
    }
    
    /**
     * Starts the avatar upload unless one is already running; a finished task is replaced because
     * a task can run only once.
     */
    public void updateAvatar() {
        if (this != null) {
            if (updateAvatarTask == null || updateAvatarTask.getStatus() != AsyncTask.Status.RUNNING) {
                updateAvatarTask = new UpdateAvatarTask();
                updateAvatarTask.setListener(mUpdateAvatarTaskListener);
                TaskParams params = new TaskParams();
                updateAvatarTask.execute(params);
            }
        }
    }
    
    /**
     * Starts the show photo upload unless one is already running, in the same way as updateAvatar.
     */
    public void updateShow() {
        if (this != null) {
            if (updateShowTask == null || updateShowTask.getStatus() != AsyncTask.Status.RUNNING) {
                updateShowTask = new UpdateShowTask();
                updateShowTask.setListener(mUpdateShowTaskListener);
                TaskParams params = new TaskParams();
                updateShowTask.execute(params);
            }
        }
    }
    
    private TaskListener mUpdateShowTaskListener = new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
            // A progress dialog stays up for the whole upload and is closed in onPostExecute for
            // every result.
            begin("更改形象照中", "正在保存,请稍候..");
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // On success the new bitmap made by the background task is put into the show image
            // cache so the profile shows it without a fresh download.
            if (result == TaskResult.OK) { // 上传图片成功
                BindUser user = GlobalVariable.getInstance().getCurrentUser();
                if (GlobalVariable.getInstance().getCurrentUser() != null) {
                    OapApplication.getmProfileUserShowImageCacheManager().putCache(user.getUid(), mMyShowAvatar);
                }
                CallPlatformIImpl.getInstance().imageChange2C(0, 0);
                ToastUtils.display(PictureFragmentActivity.this, "形象照上传成功!");
            } else if (result == TaskResult.CANCELLED) {
                ToastUtils.display(PictureFragmentActivity.this, "图片正在下载，请稍候设置形象照!");
            } else { // 上传图片失败
                ToastUtils.display(PictureFragmentActivity.this, "形象照上传失败!");
            }
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
        }
    };
    
    private TaskListener mUpdateAvatarTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {
            begin("更改头像中", "正在保存,请稍候..");
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // On success the resized 100 by 100 avatar replaces the cached head image for the
            // current user.
            if (result == TaskResult.OK) { // 上传图片成功
                BindUser user = GlobalVariable.getInstance().getCurrentUser();
                if (GlobalVariable.getInstance().getCurrentUser() != null) {
                    OapApplication.getmProfileHeadImageCacheManager().changeUserImage(user.getUid(), mMyAvatar);
                }
                // Both upload listeners send the same image-change call with zeros after a
                // successful upload.
                CallPlatformIImpl.getInstance().imageChange2C(0, 0);
                ToastUtils.display(PictureFragmentActivity.this, "头像上传成功!");
            } else if (result == TaskResult.CANCELLED) {
                ToastUtils.display(PictureFragmentActivity.this, "图片正在下载，请稍候设置头像!");
            } else { // 上传图片失败
                ToastUtils.display(PictureFragmentActivity.this, "头像上传失败!");
            }
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
        }

        public String getName() {
            return "deleteGroup";
        }
    };
    
    /**
     * Opens an indeterminate progress dialog and keeps it in m_dialog, which the upload listeners
     * close when they finish.
     */
    protected void begin(String title, String content) {
        m_dialog = ProgressDialog.show(PictureFragmentActivity.this, title, content, true);
    }
    
    /**
     * Decodes the full cached file of the current picture. It returns null when the file is not
     * downloaded yet or cannot be decoded, which the upload tasks turn into CANCELLED.
     */
    public Bitmap getBitmap() {
        Bitmap photo = null;
        File file = new File(imgPath);
        if (file.exists()) {
            try {
                photo = BitmapFactory.decodeFile(file.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return photo;
    }
    
    /**
     * Cancels the two delete tasks and the two upload tasks if running; the like, share and info
     * tasks are left to finish.
     */
    public void stopTask() {
        if (delPhotoTask != null) {
            if (delPhotoTask.getStatus() == AsyncTask.Status.RUNNING) {
                delPhotoTask.cancel(true);
            }
        }

        if (delGPhotoTask != null) {
            if (delGPhotoTask.getStatus() == AsyncTask.Status.RUNNING) {
                delGPhotoTask.cancel(true);
            }
        }

        if (updateAvatarTask != null) {
            if (updateAvatarTask.getStatus() == AsyncTask.Status.RUNNING) {
                updateAvatarTask.cancel(true);
            }
        }
        
        if (updateShowTask != null) {
            if (updateShowTask.getStatus() == AsyncTask.Status.RUNNING) {
                updateShowTask.cancel(true);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the comment screen is handled.
        if(resultCode == RESULT_OK ) {
            if (requestCode == PictureFragmentActivity.TO_COMMENT) {
                int index = data.getIntExtra("index", 0);
                PicMoreInfo info = (PicMoreInfo) data.getSerializableExtra("info");
                // The returned info is copied into the existing object instead of replacing it, so
                // mCurrentMoreInfo, which may point to the same object, stays current.
                mMoreInfoList.get(index).setValue(info);
                // Moves to the returned index and redraws the like state and counts from the
                // updated info.
                reset(index);
            }
        }
    }

    /**
     * Deletes one personal album picture on the server, then removes it from the local album store
     * and from both lists.
     */
    private class DelPhotoTask extends ProgressTask {
        private long mImageid; // 图片ID

        public DelPhotoTask(Context context, int resId, long imageid) {
            super(context, resId);
            mImageid = imageid;
        }

        @Override
        protected void doSuccess() {
            if (GlobalVariable.getInstance().getSysconfiguration() != null) {
                // The local record is found by owner UAP ID and the picture's file DNA, read
                // before the picture is removed from the list below.
                DaoFactory.getInstance().getAlbumDao().deleteAlbum(GlobalVariable.getInstance().getSysconfiguration().getUapUid(),
                        mPictureLists.get(mIndex).getFile_dna());
            }
            // Both parallel lists lose the same index so they stay aligned.
            mPictureLists.remove(mIndex);
            mMoreInfoList.remove(mIndex);
            if (mPictureLists.size() == 0) { // 没有图片
                finish();
            } else { // 删除的不是最后一张图片
                // Keeps the index inside the shorter list: with 3 pictures and index 2 deleted,
                // the size becomes 2 and the index moves back to 1; deleting index 0 keeps 0,
                // which now shows the former second picture.
                mIndex = mIndex > mPictureLists.size() - 1 ? mPictureLists.size() - 1 : mIndex;
                reset(mIndex);
                // The new size must be set before notifyDataSetChanged, or the pager would still
                // ask for a page past the end.
                mAdapter.setSize(mPictureLists.size());
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Integer doInBackground(Void... p) {
            try {
                AlbumCom albumCom = AlbumCom.getInstance();
                albumCom.delPhoto(mImageid);
            } catch (HttpException exp) {
                exp.printStackTrace();
                return -1;
            }
            return 0;
        }
    }

    // 获取照片的更多信息
    private class GetPicMoreInfo extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            // Cleared before the fetch, so until it finishes reset and the info listener see no
            // info and skip setPicturInfo.
            mMoreInfoList = null;
            ArrayList<String> fid = new ArrayList<String>();
            // IDs are added in pager order, and the code then reads the returned list by the same
            // index as the pictures.
            for (Image image : mPictureLists) {
                fid.add(String.valueOf(image.getImageId()));
            }
            mMoreInfoList = NdWeiboManager.getInstance(PictureFragmentActivity.this).getPhotoInfo(fid);
            // Returns OK even when the fetch gives back null; the listener checks the list itself.
            return TaskResult.OK;
        }
    }

    // 分享图片到微博
    private class ShareTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            // Posts the cached file with a fixed text, using mQid as the target. The callbacks
            // post their toasts through runOnUiThread so they show on the main thread whatever
            // thread calls back.
            Manager.getInstance(PictureFragmentActivity.this).postTweet(mQid, "分享图片", imgPath, null, null, false, new NdWeiboListener() {
                @Override
                public void onError(int BusinessID, NdWeiboException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.display(PictureFragmentActivity.this, "分享图片到微博操作失败！");
                        }
                    });
                }

                @Override
                public void onComplete(int BusinessID, Object Content) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.display(PictureFragmentActivity.this, "分享图片到微博操作成功！");
                        }
                    });
                }
            });
            return null;
        }
    }

    /**
     * Deletes one group album picture on the server by group and image ID, then updates the local
     * group album store and both lists like DelPhotoTask.
     */
    private class DelGPhotoTask extends ProgressTask {

        private long mGid;
        private long mImageid;

        public DelGPhotoTask(Context context, int resId, long gid, long imageid) {
            super(context, resId);
            mGid = gid;
            mImageid = imageid;
        }

        @Override
        protected void doSuccess() {
            if (GlobalVariable.getInstance().getSysconfiguration() != null) {
                DaoFactory.getInstance().getGroupAlbumDao().deleteImage(mImageid, mGid);
            }
            mPictureLists.remove(mIndex);
            mMoreInfoList.remove(mIndex);
            if (mPictureLists.size() == 0) { // 没有图片
                finish();
            } else { // 删除的不是最后一张图片
                // Same clamp as the personal delete: the index moves back by one only when the
                // last picture was removed.
                mIndex = mIndex > mPictureLists.size() - 1 ? mPictureLists.size() - 1 : mIndex;
                reset(mIndex);
                mAdapter.setSize(mPictureLists.size());
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // A group ID of zero or less gets -1 at once, with no server call.
                if (mGid <= 0) {
                    return -1;
                }
                // The album category from the intent is sent with the delete; it is -1 when the
                // intent did not carry one.
                AlbumCom.getInstance().delGPhoto(String.valueOf(mGid), null, String.valueOf(mImageid), mCategory);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return 0;
        }
    }

    /**
     * Toggles the like state of one picture on the server, then flips the stored state and count
     * for that picture.
     */
    private class LikeTask extends ProgressTask {
        /**
         * The same object as the list entry, so changes here show up in mMoreInfoList.
         */
        private PicMoreInfo mInfo; // 原始的picinfo
        private Image mPhoto;

        public LikeTask(Context context, int resId, PicMoreInfo Info, Image photo) {
            super(context, resId);
            mInfo = Info;
            mPhoto = photo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled for the length of the request; doSuccess or a page change in reset enables
            // it again.
            praise.setEnabled(false);
        }

        @Override
        protected void doSuccess() {
            // Reads the state from before the toggle: 1 - isPraise turns 0 into 1 and 1 into 0.
            // With isPraise 0 and count 7 the stored values become 1 and 8.
            int isPraise = mInfo.getIspraise();
            int count = mInfo.getPraiseCount();
            mInfo.setIspraise(1 - isPraise);

            String content = null;
            if (isPraise == 0) {
                content = "赞成功！";
                mInfo.setPraiseCount(count + 1);
            } else {
                content = "取消赞成功！";
                mInfo.setPraiseCount(count - 1);
            }
            // The icon is only redrawn when the liked picture is still the one on screen; after a
            // page swipe the stored info is still updated.
            if (mPhoto.getImageId() == mCurrentPicture.getImageId()) {
                praise.setEnabled(true);
                updateLikeDrawable(mCurrentMoreInfo.getIspraise());
            }
            ToastUtils.display(PictureFragmentActivity.this, content);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The request is chosen by the current state: not liked sends an add, liked sends a
            // delete.
            if (mInfo.getIspraise() == 0) {
                boolean bRet;
                try {
                    PraiseCom praseCom = new PraiseCom();
                    // The owner comes from getImageOwnerId, so a picture with no uploader ID is
                    // sent with the album owner.
                    bRet = praseCom.facepraiseadd(getImageOwnerId(mPhoto), GlobalVariable.getInstance().getUid(), mPhoto.getImageId());
                } catch (HttpException e) {
                    e.printStackTrace();
                    mErrorMsg.append("赞失败！");
                    return -1; // 失败。
                }
                // Both a thrown HttpException and a false reply give -1; only the exception adds a
                // message to mErrorMsg.
                return bRet ? 0 : -1;
            } else {
                boolean bRet;
                try {
                    PraiseCom prasecom = new PraiseCom();
                    bRet = prasecom.facepraisedel(getImageOwnerId(mPhoto), GlobalVariable.getInstance().getUid(), mPhoto.getImageId());
                } catch (HttpException e) {
                    e.printStackTrace();
                    mErrorMsg.append("取消赞失败！");
                    return -1;
                }
                return bRet ? 0 : -1;
            }
        }
        
    }
    
    // 更新形象照
    class UpdateShowTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskResult result = TaskResult.FAILED;
            Bitmap photo = getBitmap();
            // CANCELLED here means the file is not on disk yet; the listener shows a message to
            // try again later.
            if (photo == null) {
                return TaskResult.CANCELLED;
            }

            int maxWidth = 150;
            int maxHeight = 200;
            // Resized to fit within 150 by 200; the same bitmap is used for both sizes, so both
            // strings sent are the same JPEG.
            mMyShowAvatar = BitmapToolkit.zoomBitmap(photo, maxWidth, maxHeight);
            mMyShowAvatarBig = mMyShowAvatar;

            if (mMyShowAvatar != null && mMyShowAvatarBig != null) {
                int timeOutCounter = 0;
                String b64Max = Base64Encoder.encodeToJPG(mMyShowAvatar);
                String b64Min = b64Max;
                try {
                    OapImageSupportCom oapCom = new OapImageSupportCom();
                    oapCom.modifyShow(b64Max, b64Min);
                    // 等待服务端的更新时间生效
                    while (timeOutCounter++ < 5) {
                        if (OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().validateUpdateTime(GlobalVariable.getInstance().getUid())) {
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof HttpException) {
                        HttpException he = (HttpException) e;
                        // A 409 reply is treated as an upload that may still have gone through:
                        // the update time is checked up to five times, 800 ms apart, and OK is
                        // returned as soon as one check passes.
                        if (he.getStatusCode() == 409) {
                            Log.i(TAG, "SocketTimeoutERROR");

                            timeOutCounter = 0;
                            while (timeOutCounter++ < 5) {
                                if (OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().validateUpdateTime(GlobalVariable.getInstance().getUid())) {
                                    return TaskResult.OK;
                                }
                                try {
                                    Thread.sleep(800);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                    // Reached for other exceptions and for a 409 where all five checks failed.
                    return TaskResult.FAILED;
                }
                result = TaskResult.OK;
            }
            return result;
        }
    }
    // 更新头像
    class UpdateAvatarTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskResult result = TaskResult.FAILED;
            Bitmap photo = getBitmap();
            if (photo == null) {
                return TaskResult.CANCELLED;
            }

            int maxWidth = 100;
            int maxHeight = 100;
            mMyAvatar = BitmapToolkit.zoomBitmap(photo, maxWidth, maxHeight);
            // The small 40 by 40 version is made from the 100 by 100 one, not from the full
            // picture.
            mMyAvatarSmall = BitmapToolkit.zoomBitmap(mMyAvatar, 40, 40);

            if (mMyAvatar != null && mMyAvatarSmall != null) {
                int timeOutCounter = 0;
                String b64Max = Base64Encoder.encodeToPNG(mMyAvatar);
                String b64Min = Base64Encoder.encodeToPNG(mMyAvatarSmall);
                try {
                    // This call takes the small image first and the large one second, the reverse
                    // of modifyShow's order.
                    OapRequestProcessImpl.getInstance().modifyImage(b64Min, b64Max);
                    // 等待服务端的更新时间生效
                    while (timeOutCounter++ < 5) {
                        if (OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().validateUpdateTime(GlobalVariable.getInstance().getUid())) {
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof HttpException) {
                        HttpException he = (HttpException) e;
                        // Handles a 409 reply the same way as the show photo task: up to five
                        // checks 800 ms apart, returning OK on the first that passes.
                        if (he.getStatusCode() == 409) {
                            Log.i(TAG, "SocketTimeoutERROR");

                            timeOutCounter = 0;
                            while (timeOutCounter++ < 5) {
                                if (OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().validateUpdateTime(GlobalVariable.getInstance().getUid())) {
                                    return TaskResult.OK;
                                }
                                try {
                                    Thread.sleep(800);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                    return TaskResult.FAILED;
                }
                result = TaskResult.OK;
            }
            return result;
        }
    }
}
