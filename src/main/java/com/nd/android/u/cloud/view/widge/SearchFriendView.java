/*
 * A list row for one user that came from a search result or a recommendation, inflated from one of
 * two layouts chosen by type. Each initComponentValue overload fills in the name, the second text
 * line and the avatar, then passes the user id (fid) to the avatar click listener and the row
 * click listener. The add icon opens a friend-request dialog for the cached user with that id. A
 * row click opens a chat only when a nonzero uapuid was bound and the user is not the current one;
 * otherwise it opens the profile. fid is shared by the listeners, the add dialog and the Follow
 * task, so initComponentValue has to run before clicks are meaningful.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.dialog.AddFriendRequestDialog;
import com.nd.android.u.cloud.ui.event.FriendConfigOnClickListeren;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.CommonFriendInfo;

public class SearchFriendView extends LinearLayout
{
    private Context mContext;
    private ImageView faceImg;

    private RelativeLayout userLayout;
    private TextView signText;
    private TextView usernameText;
    private ChangeDataCallback mCallBack;
    /**
     * 0 selects the search-result layout; any other value selects the recommendation layout.
     */
    private int mType;
    private FriendConfigOnClickListeren friendConfigOnClickListeren;
    private MyOnClickListeren myonclicklisteren;
    private ImageView iconView;

    public SearchFriendView(Context context, int type, ChangeDataCallback callBack)
    {
        super(context);
        mContext = context;
        mType = type;
        mCallBack = callBack;
        getView();

    }

    public void getView() 
    {
        if(mType == 0)
        {
            LayoutInflater.from(mContext).inflate(R.layout.search_friendlist_friend_item, this, true);
        }
        else
        {
            LayoutInflater.from(mContext).inflate(R.layout.recommend_friend_item, this, true);
        }
        
        signText = (TextView) findViewById(R.id.user_item_tx_description);
        friendConfigOnClickListeren = new FriendConfigOnClickListeren(mContext);

        // These ids come from the weibo R class while the others come from the app R class. Both
        // layouts must contain every id, because listeners are attached below without null checks.
        usernameText = (TextView) findViewById(com.nd.weibo.R.id.user_item_tx_name);
        userLayout = (RelativeLayout) findViewById(com.nd.weibo.R.id.user_item_layout);
        faceImg = (ImageView) findViewById(com.nd.weibo.R.id.user_item_img_face);
        myonclicklisteren = new MyOnClickListeren(mContext);

        iconView = (ImageView) findViewById(R.id.user_item_img_myCursor);
        faceImg.setOnClickListener(friendConfigOnClickListeren);
        iconView.setOnClickListener(doAddFriend);
        userLayout.setOnClickListener(myonclicklisteren);
    }

    /**
     * Passing true makes the add icon INVISIBLE, which keeps its space. initComponentValue passes
     * isFriend(), so the icon shows only for users who are not friends yet.
     */
    public void setAddVisible(boolean isVisible)
    {
        if(isVisible)
        {
            iconView.setVisibility(View.INVISIBLE);
        }
        else
        {
            iconView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The second line shows the mutual-friend count from friend.data; for example, data 3 gives
     * "共有3个共同朋友". Only the one-argument setFid runs here, so uapuid keeps its earlier value, which
     * is 0 on a new view, and a row click then opens the profile.
     */
    public void initComponentValue(CommonFriendInfo friend)
    {
        if (null != friend)
        {
            fid = friend.uid;
            usernameText.setText(TextHelper.getFliteStr(friend.nickName));
            signText.setText("共有" + friend.data + "个共同朋友");
            if (0 != fid)
            {
                SimpleHeadImageLoader.display(faceImg, fid);
            }
            else
            {
                faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
            }

            friendConfigOnClickListeren.setFid(fid);
            myonclicklisteren.setFid(fid);
        }
    }

    /**
     * With canToLoad false the default bitmap is shown instead of starting an avatar load. A zero
     * fid always gets the default bitmap and leaves the add icon untouched.
     */
    public void initComponentValue(SearchContract user, boolean canToLoad)
    {
        if (null != user)
        {
            fid = user.getFid();
            usernameText.setText(TextHelper.getFliteStr(user.getUsername()));
            signText.setText(TextHelper.getFliteStr(user.getSignature()));

            if (0 != fid)
            {
                setAddVisible(user.isFriend());
                if (!canToLoad)
                {
                    faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
                }
                else
                {
                    SimpleHeadImageLoader.display(faceImg, fid);
                }
            }
            else
            {
                faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
            }
            friendConfigOnClickListeren.setFid(fid);
            // A nonzero uapuid passed here is what lets a row click open a chat instead of the
            // profile.
            myonclicklisteren.setFid(fid, user.getUapuid());
        }
    }

    /**
     * The row is highlighted and shows the add icon only when both fid and fgid match. fgid is
     * public and is 0 unless it is set from outside this class.
     */
    public void initShowByFriend(long selectedfid, int selectedFgid)
    {
        if (fid == selectedfid && fgid == selectedFgid)
        {// 点中后只设置点中的用户看到添加图标
            userLayout.setBackgroundResource(R.drawable.user_item_bg_over);
            iconView.setVisibility(View.VISIBLE);
        }
        else
        {
            iconView.setVisibility(View.GONE);
            userLayout.setBackgroundResource(R.drawable.user_item_bg);
        }
    }

    /**
     * 界面数据改变通知用的回调类
     * 
     */
    public interface ChangeDataCallback
    {
        public void notifyDataChange(long fids);
    }

    public int fgid;
    /**
     * The id of the bound user, read by doAddFriend and by the Follow task.
     */
    private long fid;

    private class MyOnClickListeren implements View.OnClickListener
    {
        /**
         * A separate copy of the id, updated only through setFid.
         */
        private long fid;
        private Context context;
        private long uapuid;

        public MyOnClickListeren(Context context)
        {
            this.context = context;
        }

        public void setFid(long fid)
        {
            this.fid = fid;
        }

        public void setFid(long fid, long uapuid)
        {
            this.fid = fid;
            this.uapuid = uapuid;
        }

        public void onClick(View v)
        {
            // Chat is used only when uapuid is nonzero and fid is not the logged-in uid. For
            // example, uapuid 0 or the user's own fid both lead to the profile.
            if (!(0 == uapuid || fid == GlobalVariable.getInstance().getUid()))
            {
                Intent intent = new Intent(context, ChatActivity.class);
                Bundle extras = new Bundle();
                extras.putLong("fid", fid);
                intent.putExtras(extras);
                context.startActivity(intent); // 进入聊天交流
            }
            else
            {
                PubFunction.toTweetProfileActivity(context, fid);
            }
        }
    }

    private OnClickListener doAddFriend = new OnClickListener() {

        public void onClick(View v)
        {
            // The dialog is built from whatever the user cache returns for the current fid.
            OapUser oapuser = UserCacheManager.getInstance().getUser(fid);

            AlertDialog.Builder builder = new AddFriendRequestDialog(mContext, oapuser);

            AlertDialog dialog = builder.create();

            dialog.show();
        }
    };

    /**
     * Follows the bound user in the background. doSuccess shows a toast and passes fid to the
     * data-change callback.
     */
    class Follow extends ProgressTask
    {
        public Follow(Context context, int strId)
        {
            super(context, strId);
        }

        @Override
        protected void doSuccess()
        {
            ToastUtils.display(mContext, "添加好友操作成功！");
            if (mCallBack != null)
            {
                mCallBack.notifyDataChange(fid);

            }
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // Returns 0 only when follow reports true; both a false result and an exception return
            // -1.
            int ireturn = -1;
            try
            {
                boolean bResult = NdWeiboManager.getInstance(mContext).follow(fid);
                if (bResult == true)
                {
                    ireturn = 0;
                }
                else
                {
                    ireturn = -1;
                }

            }
            catch (WeiBoException e)
            {
                // Uses the server's error text when present, otherwise a fixed failure message,
                // appended to the inherited mErrorMsg.
                if (null != e.getErrorMsg())
                {
                    mErrorMsg.append(e.getErrorMsg().getResult());
                }
                else
                {
                    mErrorMsg.append("对不起，添加好友操作失败！");
                }
            }

            return ireturn;
        }

    }

}
