/*
 * Shows the user's followed users in a list, read from the cached following list of
 * NdWeiboManager, and swaps the list for an underlined "add friend" prompt when it is empty.
 * onCreateView inflates the layout, wires the views and listeners, then builds the adapter.
 * onResume, any message to synHandler and each successful background refresh all call refresh,
 * which re-reads the cached list, pushes it into the adapter and redoes the prompt. A tap either
 * toggles the user in the shared SelectedMemberQueue (select mode) or opens a chat or profile. The
 * scroll-driven canLoadHeader flag reaches the adapter through the ListStatusListener callback,
 * because the fragment passes itself to the adapter.
 */
package com.nd.android.u.cloud.activity.sliding.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.activity.SearchMyFriendActivity;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.FriendAdapter;
import com.nd.android.u.cloud.ui.adapter.SearchFriendAdapter;
import com.nd.android.u.cloud.ui.dialog.UserFunctionAlertDialog;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.AttentionUserInfo;

import java.util.ArrayList;

public class MyFriendListFragment extends Fragment implements SearchFriendAdapter.ListStatusListener
{
    private ProgressDialog m_dialog;

    public View view;

    protected static final String TAG = "FriendListActivity";

    protected LinearLayout promptLayout;

    protected TextView addFriendText;

    protected FriendAdapter mFriendAdapter;

    protected ArrayList<AttentionUserInfo> mFriendList;

    protected ListView listView;

    protected GenericTask mRefreshFriendListTask;

    /**
     * Copied into the adapter only when the adapter is built, so it should be set before
     * onCreateView. A later setSelectModule changes click handling but not the adapter's own flag.
     */
    private boolean selectModule = false;// 选择模式

    /**
     * Passed to the adapter when the adapter is built. The tap handler reads it at tap time and
     * sends it message 52 after each successful toggle; it may be null.
     */
    private Handler parentHandler;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState )
    {
        view = inflater.inflate( R.layout.my_friends_list, container, false );
        initComponent();
        initEvent();
        initComponentValue();
        return view;
    }

    private void initComponentValue()
    {
        // On first creation mFriendList is still null here. onResume then runs refresh, which
        // hands the real list to this adapter through setList.
        mFriendAdapter = new FriendAdapter( getActivity(), mFriendList, this );

        mFriendAdapter.setSelectModule( selectModule );
        mFriendAdapter.setHandler( parentHandler );
        listView.setAdapter( mFriendAdapter );
    }

    public void initComponent()
    {
        listView = (ListView) view.findViewById( R.id.friendlist_friend_list );
        listView.setOnScrollListener( new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged( AbsListView view, int scrollState )
            {
                // Fling and touch scroll clear the flag. Idle sets it and redraws the rows, so row
                // content is reloaded once after scrolling stops rather than during the drag.
                switch ( scrollState )
                {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    canLoadHeader = false;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    canLoadHeader = true;
                    // 滚动结束后重新加载,在SCROLL_STATE_IDLE的状况下才能加载图片
                    // 使用滚动监听会出现拖动过程中进行一次加载,同时滚动停止还会重新加载一次
                    // 为避免重复加载，拖动过程中不进行加载
                    mFriendAdapter.notifyDataSetChanged();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    canLoadHeader = false;

                    break;
                }

            }

            @Override
            public void onScroll( AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount )
            {

            }
        } );
        promptLayout = (LinearLayout) view
                .findViewById( R.id.friends_list_layout_prompt );
        addFriendText = (TextView) view.findViewById( R.id.friends_list_tx_add );
        addFriendText.setText( Html.fromHtml( "<u>暂无好友,添加好友</u>" ) );
    }

    /**
     * Starts true so rows drawn before any scroll event see loading as allowed.
     */
    private boolean canLoadHeader = true;

    @Override
    public boolean canToLoadHeader()
    {
        return canLoadHeader;
    }

    public boolean isSelectModule()
    {
        return selectModule;
    }

    public void setSelectModule( boolean selectModule )
    {
        this.selectModule = selectModule;
    }

    /**
     * Order matters: showPormpt reads mFriendList, which refreshFriendAdapter has just replaced.
     */
    public void refresh()
    {
        refreshFriendAdapter();
        showPormpt();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refresh();
    }

    public void refreshFriendAdapter()
    {
        // Reads the list already held by the manager; the network update happens only in
        // DoRefreshFrinedListTask.
        mFriendList = NdWeiboManager.getInstance( getActivity() )
                .getFollowingList();
        // onCreateView normally builds the adapter first; this branch builds it the same way if it
        // does not exist yet.
        if ( mFriendAdapter == null )
        {
            mFriendAdapter = new FriendAdapter( getActivity(), mFriendList, this );
            mFriendAdapter.setSelectModule( selectModule );
            mFriendAdapter.setHandler( parentHandler );
            listView.setAdapter( mFriendAdapter );
        }
        else
        {
            mFriendAdapter.setList( mFriendList );
        }
        mFriendAdapter.notifyDataSetChanged();
    }

    /**
     * Any message, whatever its what value, reloads the list and prompt on the thread this handler
     * is bound to.
     */
    protected Handler synHandler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            super.handleMessage( msg );
            refresh();

        }
    };

    public void refreshFriendList()
    {
        // Allows only one refresh at a time: a call made while the previous task is RUNNING is
        // ignored, so no second dialog opens.
        if ( (mRefreshFriendListTask == null)
                || (mRefreshFriendListTask.getStatus() != AsyncTask.Status.RUNNING) )
        {
            mRefreshFriendListTask = new DoRefreshFrinedListTask();
            mRefreshFriendListTask.setListener( myDoGetUserInfoTaskListener );
            TaskParams params = new TaskParams();
            mRefreshFriendListTask.execute( params );
        }
    }

    public class DoRefreshFrinedListTask extends GenericTask
    {

        @Override
        public TaskResult _doInBackground( TaskParams... params )
        {
            // Updates the manager's followed-user list in the background. The task reports OK
            // whenever this call returns, and the listener then re-reads the cached list.
            NdWeiboManager.getInstance( getActivity() )
                    .updateMyAttentionUserList( 1 );

            return TaskResult.OK;
        }

    }

    public TaskListener myDoGetUserInfoTaskListener = new TaskAdapter()
    {

        @Override
        public void onPreExecute( GenericTask task )
        {
            // Shows a cancelable progress dialog whose title is "刷新列表" before the task starts.
            onBegin( "刷新列表", "正在刷新，请稍候..." );

            super.onPreExecute( task );
        }

        @Override
        public void onPostExecute( GenericTask task, TaskResult result )
        {
            // 停止刷新条
            if ( m_dialog != null )
            {
                m_dialog.dismiss();
            }

            // OK reloads the list from the manager; any other result shows a long toast and leaves
            // the list as it was.
            if ( TaskResult.OK == result )
            {
                refresh();
            }
            else
            {
                ToastUtils
                        .displayTimeLong( getActivity(), "刷新列表失败" );
            }

        }

    };

    protected void initEvent()
    {
        // 好友列表选择事件
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> arg0, View arg1, int arg2,
                    long arg3 )
            {
                // Maps the tapped row's uid to a cached OapUser; if that user is not in
                // UserCacheManager, the tap does nothing.
                OapUser user = UserCacheManager.getInstance().getUser( Long.valueOf( mFriendAdapter.getItem(arg2).uid ) );
                if ( user != null )
                {
                    if ( selectModule )
                    {
                    	SelectedMemberQueue queue = SelectedMemberQueue.getInstance();
                        // The adapter is told to redraw, and the parent is notified, only when the
                        // queue reports that the toggle took effect.
                        boolean sucess = queue.toggle( user.getFid() );
                        if ( sucess )
                        {
                        	if (parentHandler != null)
                        	{
                        		parentHandler.sendEmptyMessage( 52 );
                        	}
                            mFriendAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    { 
                    	// A chat opens only for another user whose isactive is 1. The current
                    	// user's own entry, or any inactive user, opens the profile page instead.
                    	if (user.getFid() != GlobalVariable.getInstance().getUid().longValue() && user.getIsactive() == 1) {
                    		NdChatCommplatform.openConversationByUser( user.getFid(), getActivity() );
                    	}else {
                    		PubFunction.toTweetProfileActivity( getActivity(), user.getFid() );
						}
                    }
                }
            }
        } );

        // 添加朋友点击事件
        addFriendText.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                NdChatCommplatform.goToActivity( getActivity(),
                        SearchMyFriendActivity.class );

            }

        } );
        listView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick( AdapterView<?> arg0, View arg1,
                    int arg2, long arg3 )
            {
                boolean result = false;
                // Returns true only in normal mode, for a row without a tag or when the dialog is
                // shown, which consumes the press. In select mode the long press does nothing.
                if ( !selectModule )
                {
                    if ( arg1.getTag() != null )
                    {
                        // Takes the row view's tag as the user's fid (a Long); the dialog appears
                        // only if that fid is in the user cache.
                        long fid = (Long) arg1.getTag();
                        OapUser user = UserCacheManager.getInstance().getUser(
                                fid );
                        if ( user != null )
                        {
                            AlertDialog.Builder builder = new UserFunctionAlertDialog( getActivity(), user );
                            builder.create().show();
                            result = true;
                        }
                    }
                    else
                    {
                        result = true;
                    }
                }
                return result;

            }
        } );

    }

    protected void onBegin( String a_info, String a_title )
    {
        // ProgressDialog.show already displays the dialog. Cancelable lets the user dismiss it
        // with back while the task keeps running.
        m_dialog = ProgressDialog.show( getActivity(), a_info, a_title, true );
        m_dialog.setCancelable( true );
        m_dialog.show();
    }

    @Override
    public void onDestroy()
    {

        // Dismisses any dialog still open and cancels a running refresh, so the listener does not
        // refresh views of a destroyed fragment.
        if ( m_dialog != null )
        {
            m_dialog.dismiss();
        }

        if ( mRefreshFriendListTask != null
                && mRefreshFriendListTask.getStatus() == AsyncTask.Status.RUNNING )
        {
            mRefreshFriendListTask.cancel( true );
        }
        super.onDestroy();
    }

    protected void showPormpt()
    {
        // A null or empty list hides the ListView and shows the prompt; otherwise the reverse.
        if ( (mFriendList == null) || (mFriendList.size() == 0) )
        {
            listView.setVisibility( View.GONE );
            promptLayout.setVisibility( View.VISIBLE );
        }
        else
        {
            listView.setVisibility( View.VISIBLE );
            promptLayout.setVisibility( View.GONE );
        }
    }

	/**
	 * Should be called before onCreateView for the adapter to receive the handler; taps use
	 * whatever handler is set when they occur.
	 */
	public void setHandler( Handler parentHandler ) {
		this.parentHandler = parentHandler;
	}
}
