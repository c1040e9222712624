/*
 * Queues data-sync requests by type and runs them one at a time on a background thread, recording
 * each type's outcome in SysParam and reporting back through a Handler. obtainService gates each
 * request on its SysParam flag, queues it with an optional caller Handler, and starts or replaces
 * the single GetServiceTask worker. The worker polls the queue and runs the matching fetch or load
 * method. It sets the flag to 1 on success or 2 on failure, then posts a message to the class's
 * own handler, which forwards it to the caller's Handler and sends progress broadcasts. The queue,
 * currentHandlerType, mCallbackMap and result are shared between callers, the worker and that
 * handler; the worker ends itself once the queue is empty, and the next request starts a new one.
 */
package com.nd.android.u.cloud.business.service;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.business.SynOapClassPro;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.cloud.business.SynOapImagePro;
import com.nd.android.u.cloud.business.SynOapUnitPro;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.OapAppCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.helper.UnitDataCopyHelper;
import com.nd.android.u.cloud.helper.utils.FileUtils;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 * 对所有下载数据的处理入口
 * </pre>
 */
public class SynObtainService
{
    /**
     * Request type codes; each selects a case in obtainService's gate and in the worker's switch,
     * and is handed back to callers as Message.what.
     */
    public static final int OBTAINAPPTYPE = 0;

    public static final int OBTAINGROUPTYPE = 1;

    public static final int OBTAINUNITTYPE = 2;

    public static final int OBTAINFRIENDTYPE = 3;

    public final static int UPDATEUSERSHOW = 10;

    public final static int UPDATEUSERINFO = 11;

    /**
     * Like UPDATEUSERINFO, this type has no SysParam gate in obtainService, so only the queue
     * checks can drop it; its handled message triggers broadcast code 630.
     */
    public final static int OBTAINSENDMULTIMSGPERM = 5;

    /**
     * Bundle key for the type, written by the worker and errorHandler and read back in
     * handleMessage.
     */
    public static final String EXTRA_TYPE = "extra_type";

    /**
     * Created eagerly, so the handler field below is built on whichever thread first initializes
     * the class, and that thread must have a Looper.
     */
    private static SynObtainService instance = new SynObtainService();

    /**
     * Pending types, at most 10; put in obtainService blocks while it is full, and the contains
     * check keeps each type in at most once.
     */
    private BlockingQueue<Integer> mTypeList = new ArrayBlockingQueue<Integer>(10);

    /**
     * -1 while the worker is between passes; obtainService refuses to queue the type being
     * processed, so a request arriving mid-pass is dropped rather than run again.
     */
    private int currentHandlerType; //当前正在处理的类型
    
    /**
     * One caller Handler per queued type, stored with the type and removed in handleMessage; a
     * caller whose type is already queued or running gets no entry, and the one-argument overload
     * stores null.
     */
    private HashMap<Integer, Handler> mCallbackMap = new HashMap<Integer, Handler>();

    /**
     * The current worker; obtainService swaps in a new instance after this one ends.
     */
    private GetServiceTask mTask = new GetServiceTask();

    /**
     * Drains mTypeList one type per loop pass and exits when it finds the queue empty.
     */
    private class GetServiceTask extends Thread
    {
        private static final String TAG = "GetServiceTask";

        /**
         * Volatile because obtainService reads it from the caller's thread to decide whether to
         * start a replacement.
         */
        private volatile boolean mTaskTerminated = false;

        private static final int TIMEOUT = 5;

        /**
         * Last polled type, kept across passes so the catch blocks can report it through
         * errorHandler.
         */
        int type;

        @Override
        public void run()
        {
            while (!mTaskTerminated)
            {
                result = false;
                try
                {
                    // A 5 ms poll; a null result goes to continue, but the finally block still
                    // runs and ends the loop if the queue is empty, so an idle worker exits almost
                    // at once.
                    Integer polled = mTypeList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
                    if (polled == null)
                    {
                        continue;
                    }
                    type = polled;
                    currentHandlerType = type;
                    Handler loaderHandler = null;
                    if (mCallbackMap.containsKey(type))
                    {
                        loaderHandler = mCallbackMap.get(type);
                    }
                    switch (type)
                    {
                        // Flag 1 marks success and 2 failure; 2 lets the next obtainService call
                        // for the type through its gate, while 1 makes it return early.
                        case OBTAINAPPTYPE:
                            result = obtinServiceAppInfo();
                            if (!result)
                            {
                                SysParam.getInstance().setObtainApp(2);
                            }
                            else
                            {
                                SysParam.getInstance().setObtainApp(1);
                            }
                            break;
                        case OBTAINGROUPTYPE:
                            result = obtinServiceGroupInfo();
                            if (!result)
                            {
                                SysParam.getInstance().setObtainGroup(2);
                            }
                            else
                            {
                                SysParam.getInstance().setObtainGroup(1);
                            }
                            break;
                        case OBTAINUNITTYPE:
                            // Runs before every unit pass, whichever branch follows.
                            new UnitDataCopyHelper().copyUnitDataByDB();
                            // reLoadUnit is true only on the first unit pass for a user id; result
                            // stays false on that branch, so handleMessage sends no 631 broadcast
                            // for it.
                            if (reLoadUnit())
                            {
                                GlobalVariable.getInstance().initUnits(1, true);
                                GlobalVariable.getInstance().initDepartGroups();
                                SysParam.getInstance().setObtainUnitContact(1);
                                PhotoScreenCondition.getInstance().setUnitConditionChanage(true);
                            }
                            else
                            {
                                boolean result1 = obtinServiceClassInfo(loaderHandler);
                                boolean result2 = obtinServiceOrgInfo(loaderHandler);

                                // This is set to 1 when either fetch succeeded and to 2 otherwise,
                                // so a failed pass lets later unit requests in again.
                                SysParam.getInstance().setObtainUnitContact(result1 || result2 ? 1 : 2);
                                result = result1 || result2;
                                if (result)
                                {
                                    GlobalVariable.getInstance().initUnits(1, true);
                                    GlobalVariable.getInstance().initDepartGroups();
                                    PhotoScreenCondition.getInstance().setUnitConditionChanage(true);
                                }
                                else 
                                {
                                    // With nothing loaded yet, units are still initialized with
                                    // false as the second argument, so the node list is set up
                                    // even after both fetches failed.
                                    if (GlobalVariable.getInstance().getNodeList() == null 
                                            || GlobalVariable.getInstance().getNodeList().size() == 0)
                                    {
                                        GlobalVariable.getInstance().initUnits(1, false);
                                        GlobalVariable.getInstance().initDepartGroups();
                                    }
                                }
                            }
                            // Runs after either branch unless one of them threw.
                            UserCacheManager.getInstance().clear();
                            break;
                        case OBTAINFRIENDTYPE:
                            //清除联系人时 消除tab标记
                            deleteShowFile();
                            result = obtinServiceFriendInfo();
                            if (!result)
                            {
                                SysParam.getInstance().setObtainFriend(2);
                            }
                            else
                            {
                                SysParam.getInstance().setObtainFriend(1);
                            }
                            break;
                        // The result field stays false for this case and the two below.
                        case UPDATEUSERSHOW:
                            SynOapImagePro sip = new SynOapImagePro();
                            sip.synOapImageUpdate();
                            break;
                        case OBTAINSENDMULTIMSGPERM:
                            obtainSendMultiMesPerm();
                            break;
                        case UPDATEUSERINFO:
                            LoginManager.getUpdateInformation();
                        default:
                            break;
                    }
                    // Posted to the class's own handler, so the callback and broadcasts run on
                    // that handler's thread, not on this worker.
                    Message msg = handler.obtainMessage();
                    Bundle bundle = msg.getData();
                    bundle.putInt(EXTRA_TYPE, type);
                    bundle.putBoolean("result", result);
                    handler.sendMessage(msg);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    // type still holds the last polled value, which is what gets reported; the
                    // error message carries no result key, so handleMessage reads false.
                    errorHandler(type);
                }
                catch (HttpException e)
                {
                    e.printStackTrace();
                    errorHandler(type);
                }
                catch (RuntimeException re)
                {
                    re.printStackTrace();
                    errorHandler(type);
                }
                finally
                {
                    // Runs on every pass, including the empty-poll continue.
                    currentHandlerType = -1;
                    // Locks the same task object that obtainService locks; a type put before this
                    // check keeps the loop alive, while one put after it sees mTaskTerminated set
                    // and gets a new task.
                    synchronized (this)
                    {
                        if (mTypeList.size() <= 0)
                        {
                            mTaskTerminated = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts only pending types; the one being processed has already been taken out.
     */
    public int getListSize()
    {
        return mTypeList.size();
    }

    private SynObtainService()
    {
    }

    public static SynObtainService getInstance()
    {
        return instance;
    }

    /**
     * 通知service绑定者数据更新数据,
     * 
     * @param type
     */
    public void obtainService(int type)
    {
        obtainService(type, null);
    }

    /**
     * 通知service绑定者数据更新数据，并提交处理结果
     * 
     * @param type
     * @param handler
     */
    public void obtainService(int type, Handler handler)
    {
        // A flag already at 1 means the type is in progress or last succeeded, so the call returns
        // without queuing; otherwise the flag is set to 1 first. Example: a unit request with flag
        // 2 sets it to 1, queues UPDATEUSERSHOW through the recursive call, then queues itself
        // behind it.
        switch (type)
        {
            case OBTAINAPPTYPE:
                if (SysParam.getInstance().getObtainApp() != 1)
                    SysParam.getInstance().setObtainApp(1);
                else
                    return;
                break;
            case OBTAINGROUPTYPE:
                if (SysParam.getInstance().getObtainGroup() != 1)
                    SysParam.getInstance().setObtainGroup(1);
                else
                    return;
                break;
            case OBTAINUNITTYPE:
                if (SysParam.getInstance().getObtainUnitContact() != 1)
                {
                    SysParam.getInstance().setObtainUnitContact(1);
                    SynObtainService.getInstance().obtainService(UPDATEUSERSHOW);
                }
                else
                    return;
                break;
            case OBTAINFRIENDTYPE:
                if (SysParam.getInstance().getObtainFriend() != 1)
                    SysParam.getInstance().setObtainFriend(1);
                else
                    return;
                break;
            case UPDATEUSERSHOW:
                if (SysParam.getInstance().getObtainUpdateTime() != 1)
                    SysParam.getInstance().setObtainUpdateTime(1);
                else
                    return;
                break;
            default:
                break;
        }

        try
        {
            // A type already queued or running is not added again and its handler is not stored;
            // the flag set above stays 1 until the running pass updates it.
            if (type != -1 && !mTypeList.contains(type) && type != currentHandlerType)
            {
                mTypeList.put(type);
                mCallbackMap.put(type, handler);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        // A Thread can be started only once. A NEW task is started, and a TERMINATED or ending one
        // is replaced. A running task will pick up the queued type itself.
        synchronized (mTask)
        {
            try
            {
                Thread.State state = mTask.getState();
                if (Thread.State.NEW == state)
                {
                    mTask.start();
                }
                else if (Thread.State.TERMINATED == state || mTask.mTaskTerminated)
                {
                    mTask = new GetServiceTask();
                    mTask.start();
                }
            }
            catch (RuntimeException e)
            {
            }
            catch (Error e)
            {

            }

        }
    }

    /**
     * Drops pending types without running them; no message is sent for them, so their callbacks
     * are not called and their SysParam flags stay as obtainService set them.
     */
    public void clear()
    {
        if (mTypeList != null)
        {
            mTypeList.clear();
        }
    }

    /**
     * 删除联系人显示
     */
    public void deleteShowFile()
    {
        // The preference defaults to true, so the file is deleted on the first friend pass and
        // afterwards only once something sets the preference back to true.
        boolean show = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getBoolean(
                "show", true);
        if (show)
        {
            FileUtils.deleteShowFile();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).edit();
            editor.putBoolean("show", false);
            editor.commit();
        }
    }

    /**
     * 错误处理，将错误数据put进去
     * 
     * @param type
     */
    public void errorHandler(int type)
    {
        // Failure flag 2 is set only for the four tracked types, so their next request passes the
        // obtainService gate; other types get only the message.
        switch (type)
        {
            case OBTAINAPPTYPE:
                SysParam.getInstance().setObtainApp(2);
                break;
            case OBTAINGROUPTYPE:
                SysParam.getInstance().setObtainGroup(2);
                break;
            case OBTAINUNITTYPE:
                SysParam.getInstance().setObtainUnitContact(2);
                break;
            case OBTAINFRIENDTYPE:
                SysParam.getInstance().setObtainFriend(2);
                break;
            default:
                break;
        }

        // Sent through the same handler as a normal pass, so the caller's callback still fires on
        // failure.
        Message msg = handler.obtainMessage();
        msg.getData().putInt(EXTRA_TYPE, type);
        handler.sendMessage(msg);
    }

    /**
     * Written by the worker for each pass and sent with its message to handleMessage.
     */
    boolean result = false;

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that created the
     * singleton.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            int type = msg.getData().getInt(EXTRA_TYPE);
            // The caller receives only the type as what; success or failure has to be read from
            // SysParam.
            Handler myHandler = mCallbackMap.get(type);

            mCallbackMap.remove(type);
            if (myHandler != null)
            {
                myHandler.sendEmptyMessage(type);
            }
            // 631 is sent only for a unit pass whose fetches succeeded and 630 after every
            // permission pass; 31 follows each message of every type.
            if (type == OBTAINUNITTYPE)
            {
                if (msg.getData().getBoolean("result"))
                {
                    SendBroadcastMsg.getInstance().sendNotifyProcessComplete(631);
                }
            }
            else if (type == OBTAINSENDMULTIMSGPERM)
            {
                SendBroadcastMsg.getInstance().sendNotifyProcessComplete(630);
            }
            SendBroadcastMsg.getInstance().sendNotifyProcessComplete(31);
        }
    };

    /**
     * Loads app info only while the per-user preference uid + "-loadApp" is true, and clears it on
     * success. Example: for uid 42 the first successful call writes 42-loadApp=false and returns
     * true; later calls skip the load and return false, so the worker then sets the app flag to 2.
     */
    private boolean obtinServiceAppInfo() throws HttpException
    {
        long uid = GlobalVariable.getInstance().getUid();
        boolean isreLoad = PreferenceManager.getDefaultSharedPreferences(
                OapApplication.getContext()).getBoolean(uid + "-loadApp", true);
        boolean initAppInfo = false;
        if (isreLoad)
        {
            initAppInfo = SynOapApp.initAppInfo(GlobalVariable.getInstance().getUid());
            if (initAppInfo)
            {
                SharedPreferences.Editor edit = PreferenceManager
                        .getDefaultSharedPreferences(OapApplication.getContext()).edit();
                edit.putBoolean(uid + "-loadApp", false);
                edit.commit();
            }
        }
        return initAppInfo;
    }

    private synchronized boolean obtinServiceOrgInfo(Handler handler)
    {
        SynOapUnitPro sup = new SynOapUnitPro();
        // Returns the unit initialization result for the current uid.
        return sup.initOapUnit(GlobalVariable.getInstance().getUid());
    }

    private synchronized boolean obtinServiceClassInfo(Handler handler) throws HttpException
    {
        // With no current user this returns false without fetching; otherwise it returns true once
        // initOapClassInfo returns, and an HttpException from it goes to the worker's catch and
        // errorHandler.
        if (GlobalVariable.getInstance().getCurrentUser() == null)
        {
            return false;
        }
        else
        {
            SynOapClassPro.getInstance().initOapClassInfo(
                    GlobalVariable.getInstance().getCurrentUser().getUnitid(),
                    GlobalVariable.getInstance().getUid());

            return true;
        }
    }

    /**
     * 获取群组信息
     */
    private synchronized boolean obtinServiceGroupInfo()
    {
        // Both HttpExceptions are printed and swallowed and the group list is always rebuilt, so
        // this returns true unless a RuntimeException escapes.
        try
        {
            // group_updatetime from the user info update decides, through vaildateGroupUpdate,
            // whether the group list is fetched again.
            long updateTime = JSONObjecthelper.getLong(
                    OapComFactory.getInstance().getOapUserCom().getUserInfoUpdate(), "group_updatetime");
            if (OapGroupPro.getInstance().vaildateGroupUpdate(GlobalVariable.getInstance().getUid(), updateTime))
            {
                try
                {
                    SynOapGroupPro.getInstance().initGroupList(GlobalVariable.getInstance().getUid());
                }
                catch (HttpException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (HttpException e1)
        {
            e1.printStackTrace();
        }
        GlobalVariable.getInstance().setGroupList();
        return true;
    }

    private synchronized boolean obtinServiceFriendInfo() throws HttpException
    {
        // An HttpException here is not caught, so it reaches the worker and errorHandler; only a
        // failure inside initFriendValue returns false.
        long updateTime =
                JSONObjecthelper.getLong(
                        OapComFactory.getInstance().getOapUserCom().getUserInfoUpdate(), "friend_updatetime");
        if (OapGroupPro.getInstance().vaildateFriendGroupUpdate(GlobalVariable.getInstance().getUid(), updateTime))
        {
            try
            {
                GlobalVariable.getInstance().initFriendValue(true);
            }
            catch (HttpException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
    
    private void obtainSendMultiMesPerm()
    {
        try
        {
            OapAppCom appCom = new OapAppCom();
            // On success both the permission value and obtain flag 1 are stored; on HttpException
            // neither changes.
            int perm = appCom.getAppIsPerm(11, "1002");
            SysParam.getInstance().setSendMulitMsgPerm(perm);
            SysParam.getInstance().setObtainSendMultiMsgPerm(1);
        }
        catch (HttpException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs the class and unit load once per user id, guarded by the preference uid + "-reLoadUnit"
     * (default true), which is cleared afterwards; returns whether the load ran. Example: for uid
     * 42 the first pass loads, writes 42-reLoadUnit=false and returns true; later passes return
     * false, and the worker takes the fetch branch.
     */
    public boolean reLoadUnit()
    {
        long uid = GlobalVariable.getInstance().getUid();
        boolean isreLoad = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext())
                .getBoolean(uid + "-reLoadUnit", true);
        if (isreLoad)
        {
            System.out.println("开始载入组织");
            long time1 = System.currentTimeMillis();

            SynOapClassPro.getInstance().loadOapClass(uid);
            new SynOapUnitPro().loadOapUnit();
            long time2 = System.currentTimeMillis();
            System.out.println("载入时间差：" + (time2 - time1) + "ms");

            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).edit();
            edit.putBoolean(uid + "-reLoadUnit", false);
            edit.commit();
        }

        return isreLoad;
    }
}
