/*
 * Decides which apps the current user can open and launches them. It syncs app lists and app types
 * from the server into the database and into GlobalVariable, and answers lookups from that cache
 * or from the database. It also builds icon URLs and opens an app in one of four ways: a business
 * URL in WebViewActivity, an open URL in WebViewActivity, an activity inside this app, or an
 * external package. When that external package is not installed, it offers a download through
 * DownloadModule. Every member is static, so all shared state lives in GlobalVariable, the DAOs
 * and DownloadModule's task map.
 */
package com.nd.android.u.cloud.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapAppType;
import com.nd.android.u.cloud.com.base.OapConfiguration;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.DownloadModule;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.utils.PackUtils;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目的：应用模块
 */
public class SynOapApp {
    private static final String TAG = "SynOapApp";

    /**
     * 从数据库获取应用
     */
    public static void getAppInfoByDB() {
        //历届全部应用（从数据库中读取）
        Vector<OapApp> unitAppList = DaoFactory.getInstance().getOapAppDao().searchOapApps(GlobalVariable.getInstance().getUid());
        // A database miss becomes an empty Vector, so callers of getAppList and getAppAndTypeList
        // can iterate after this call without a null check; both globals are then set to the same
        // Vector instance.
        if (null == unitAppList) {
            unitAppList = new Vector<OapApp>();
        }

        //历届全部应用（利用全局变量）
        GlobalVariable.getInstance().setAppList(unitAppList);

        //获得全部应用（利用全局变量）
        GlobalVariable.getInstance().setAppAndTypeList(unitAppList);
    }

    /**
     * 初始化应用信息（单位工作台应用）
     */
    public static boolean initAppInfo(final long uid) throws HttpException {
        //初始化应用类型
        initAppType();

        //获取单位工作台应用
        Vector<OapApp> unitAppList = OapComFactory.getInstance().getOapAppCom().getApplist(uid);
        // A null server result leaves the local table untouched, so a failed or empty fetch never
        // wipes cached apps; only a non-null list drives the prune-then-insert below.
        if (null != unitAppList) {
            //删除服务器列表中不存在的本地应用记录
            Vector<OapApp> localAppList = DaoFactory.getInstance().getOapAppDao().searchOapApps(uid);
            // Membership is decided by OapApp.equals, so a local row is deleted only when no
            // server entry is equal to it; rows still on the server are left to insertOapApp.
            for (OapApp oapApp : localAppList) {
                if (!unitAppList.contains(oapApp)) {
                    DaoFactory.getInstance().getOapAppDao()
                            .deleteOapApp(uid, oapApp.appid, oapApp.code);
                }
            }

            //入库
            DaoFactory.getInstance().getOapAppDao().insertOapApp(unitAppList);
        }

        //获取应用版本信息
        new Thread() {
            // Runs after initAppInfo has already returned true. It fetches version data for the
            // server list, then reloads the global app list from the database for this uid, so
            // readers of getAppList may see the older list until this finishes.
            public void run() {
                OapComFactory.getInstance().getOapAppCom().getAppVerInfo(unitAppList);
                GlobalVariable.getInstance().setAppList(
                        DaoFactory.getInstance().getOapAppDao().searchOapApps(uid));
            }
        }.start();
        // Always true on return; a failed fetch of the app list surfaces only as the HttpException
        // thrown by getApplist, and the background version fetch cannot change this result.
        return true;
    }

    /**
     * 初始化用户应用信息（个人应用、本地应用）
     */
    public static boolean initUserConf(Long uid) throws HttpException {
        //从数据库中获取需要同步的个人应用
        Vector<OapApp> unSyncAppList = DaoFactory.getInstance().getMyAppDao().searchUnSyncApp(uid);

        //从服务器获取个人应用信息
        Vector<OapApp> myAppList = OapComFactory.getInstance().getOapAppCom().getMyApplist(uid);
        // The unsynced apps were read before this delete, so they survive the replacement of the
        // local table by the server copy and are written back below.
        if (null != myAppList) {
            //删除原有个人应用，保存服务器上的个人应用
            DaoFactory.getInstance().getMyAppDao().deleteOapApp(uid);
            DaoFactory.getInstance().getMyAppDao().insertOapApp(myAppList);
        }

        //保存未同步的个人应用，同时同步到服务器上
        if (null != unSyncAppList && !unSyncAppList.isEmpty()) {
            // Re-inserts the locally pending apps on top of the server copy, then uploads the
            // merged table read back from the database; when nothing is pending, no upload
            // happens.
            DaoFactory.getInstance().getMyAppDao().insertOapApp(unSyncAppList);
            OapComFactory.getInstance().getOapAppCom().saveConf(
                    DaoFactory.getInstance().getMyAppDao().searchOapApps(uid));
        }
        return true;
    }

    /**
     * 初始化应用类型
     */
    public static boolean initAppType() {
        //获取服务器上应用类型
        List<OapAppType> list = OapComFactory.getInstance().getOapAppCom().getMenuTypeList();
        // A null list keeps the stored types. A non-null list, even an empty one, clears the table
        // first, so an empty server answer leaves no types stored.
        if (null != list) {
            //清空原有应用类型
            DaoFactory.getInstance().getOapAppTypeDao().deleteOapAppType();

            //保存应用类型
            for (OapAppType appType : list) {
                DaoFactory.getInstance().getOapAppTypeDao().insertOapAppType(appType);
            }
        }
        return true;
    }

    /**
     * 获取广告列表
     */
    public static List<String> getAdList() {
        return OapComFactory.getInstance().getOapAppCom().getAdList();
    }

    /**
     * 获取某个应用（根据应用id和code）
     */
    public static OapApp getOapApp(int appid, String code) {
        //从历届全部应用中查找（利用全局变量）
        Vector<OapApp> unitAppList = GlobalVariable.getInstance().getAppList();
        // The in-memory list is checked first and the database only on a miss. A match needs both
        // appid and code to be equal, and code is the receiver of equals, so callers pass a
        // non-null code.
        for (OapApp app : unitAppList) {
            if (appid == app.appid && code.equals(app.code)) {
                return app;
            }
        }

        //从数据库中获取
        OapApp app = DaoFactory.getInstance().getOapAppDao()
                .findOapApp(GlobalVariable.getInstance().getUid(), appid, code);
        // Null when neither the cache nor the database holds this appid and code pair.
        return app;
    }

    /**
     * 获取应用图标地址（单位工作台应用）
     */
    public static String getMenuIconUrl(int appid, String code, String size) {
        // For example, appid 5, code "abc" and size "48" with a loaded system configuration give
        // the service URL plus "/app/menuicon?appid=5&code=abc&unit_id=" and the unit id, then
        // "&size=48"; a null or empty size adds no size parameter.
        String url = OapConfiguration.getOAPServiceUrl() + "/app/menuicon?appid="
                + appid + "&code=" + code;
        if (GlobalVariable.getInstance().getSysconfiguration() != null) {
            url += "&unit_id=" + GlobalVariable.getInstance()
                    .getSysconfiguration().getOapUnitId();
        }
        if (size != null && !"".equals(size)) {
            url += "&size=" + size;
        }
        return url;
    }

    /**
     * 获取应用图标地址（单位工作台应用和个人应用）
     */
    public static String getMenuOrAppUrl(int appid, String code, String size) {
        String url = null;
        // A null or empty code selects the personal-app icon endpoint, which takes only appid and
        // size and has no unit_id. Any other code builds the same URL as getMenuIconUrl.
        if (null == code || code.equals("")) {
            url = OapConfiguration.getOAPServiceUrl()
                    + "/app/appicon?appid=" + appid + "&size=" + size;
        }
        else {
            url = OapConfiguration.getOAPServiceUrl()
                    + "/app/menuicon?appid=" + appid + "&code=" + code;
            if (GlobalVariable.getInstance().getSysconfiguration() != null) {
                url += "&unit_id=" + GlobalVariable.getInstance()
                        .getSysconfiguration().getOapUnitId();
            }
            if (size != null && !"".equals(size)) {
                url += "&size=" + size;
            }
        }
        return url;
    }

    /**
     * 获取应用类型图标
     */
    public static String getMenuTypeIconUrl(String code, String size) {
        // Only the type code keys this icon; with code "t1" and no size the result is the service
        // URL plus "/app/typeicon?code=t1".
        String url = OapConfiguration.getOAPServiceUrl() + "/app/typeicon?code=" + code;
        if (size != null && !"".equals(size)) {
            url += "&size=" + size;
        }
        return url;
    }

    /**
     * 根据应用id，获取应用（从历届全部应用和数据库中）
     */
    public static ArrayList<OapApp> getApplistById(int appid) {
        //从历届全部应用中获取（利用全局变量）
        Vector<OapApp> unitAppList = GlobalVariable.getInstance().getAppList();
        // The result is never empty, because the placeholder entry is appended after the filter
        // even when no app matches appid.
        ArrayList<OapApp> mylist = new ArrayList<OapApp>();

        //从数据库中获取应用
        if (unitAppList == null)
            unitAppList = DaoFactory.getInstance().getOapAppDao().searchOapApps(GlobalVariable.getInstance().getUid());

        //将应用添加到mylist中
        if (unitAppList != null) {
            for (OapApp a : unitAppList) {
                if (appid == a.appid) {
                    // An entry that has neither a package string nor an open URL could not be
                    // launched by jumpActivity, so it is left out of the list.
                    if ((TextHelper.isEmpty(a.packet_name))
                            && (TextHelper.isEmpty(a.open_url))) {
                        continue;
                    } else {
                        mylist.add(a);
                    }
                }
            }
        }

        //添加缺省应用对象
        OapApp delapp = new OapApp();
        // This placeholder carries appid -1, which the six-argument jumpActivity rejects at once,
        // so picking it never launches anything.
        delapp.setName("清空消息");
        delapp.setAppid(-1);
        mylist.add(delapp);
        return mylist;
    }

    /**
     * 根据应用id判断应用是否存在
     */
    public static boolean isExist(int appid, String code) {
        boolean isExist = false;
        // Only the sign of appid decides the answer: any positive id counts as existing, and code
        // is not consulted.
        if (appid > 0) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * 判断应用是否安装
     */
    public static boolean isInstallApp(OapApp app) {
        boolean isInstallApp = false;

        if (app != null) {
            //如果应用数据的打开地址不为空（应用集成）
            if (app.getOpen_url() != null && !"".equals(app.getOpen_url())) {
                isInstallApp = true;
            } else {
                //根据应用的启动地址获取包名（应用包集成）
                String packet_name = app.getPacket_name();
                if (!"".equals(packet_name) && packet_name != null) {
                    String pkg = "";
                    // Only the "pkg" key is read here. For example, "pkg=a.b&view=a.b.Main" checks
                    // package "a.b", while a string without a pkg key checks the empty name.
                    String[] params = packet_name.split("&");
                    for (int i = 0; i < params.length; i++) {
                        String param = params[i];
                        if (!"".equals(param) || param != null) {
                            String[] pair = param.split("=");
                            if (pair[0].equals("pkg") && pair.length > 1) {
                                pkg = pair[1];
                            }
                        }
                    }
                    //验证应用包是否安装
                    if (PackUtils.hasPackageName(pkg)) {
                        isInstallApp = true;
                    }
                }
            }
        }
        return isInstallApp;
    }

    /**
     * 跳转Activity
     */
    public static void jumpActivity(int appid, String permcode, String bussid, Context ctx, boolean returndesk) {
        // Same as the six-argument form with bottomHide false, unless the app is the one
        // special-cased below.
        jumpActivity(appid, permcode, bussid, ctx, returndesk, false);
    }

    /**
     * 跳转Activity
     */
    public static void jumpActivity(int appid, String permcode, String bussid, Context ctx,
            boolean returndesk, boolean bottomHide) {
        // appid -1 is the placeholder from getApplistById, and a missing permcode cannot identify
        // an app, so both do nothing.
        if (appid == -1 || (permcode == null) || ("".equals(permcode))) {
            return;
        }

        // This appid and permcode pair always hides the web view's bottom bar, whatever the caller
        // passed.
        if (appid == 15 && "2011".equals(permcode)) {
            //该应用固定设置bottomHide
            bottomHide = true;
        }
        String view = null;
        String func = null;

        //从数据库中获取应用（根据应用id和code）
        OapApp app = DaoFactory.getInstance().getOapAppDao()
                .findOapApp(GlobalVariable.getInstance().getUid(), Integer.valueOf(appid), permcode);
        // The app must be in the current user's stored list; an id and code pair unknown to the
        // database opens nothing.
        if (app == null) {
            return;
        }

        //根据业务地址（业务URL）或打开地址（打开URL）进行跳转，否则根据启动参数进行跳转
        String buss_url = app.getBuss_url();
        // A pair with no stored app opens nothing. The business URL is used only when a bussid is
        // given. The literal text "null" counts as no URL.
        if (null != bussid && null != buss_url && !"".equals(buss_url) && !buss_url.equals("null")) {
            //跳转内置浏览页面（应用业务地址不为空）
            buss_url = buss_url.replaceAll("\\{SID\\}", GlobalVariable.getInstance()
                    .getSysconfiguration().getSessionId());
            buss_url = buss_url.replaceAll("\\{UID\\}", GlobalVariable.getInstance()
                    .getSysconfiguration().getOapUid() + "");

            //替换业务id参数
            buss_url = buss_url.replaceAll("\\{BUSSID\\}", bussid);

            // The page receives the substituted business URL, the return-to-desk flag and the
            // bottom-hide flag; unlike the open-URL path, no title extra is sent.
            Intent intent = new Intent(ctx, WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, returndesk);
            intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, buss_url);
            intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_BOTTOMHIDE, bottomHide);
            ctx.startActivity(intent);
        } else {
            //跳转内置浏览页面（应用业务地址为空）
            String openurl = app.getOpen_url();
            // Reached when there is no bussid or no usable business URL. {SID} and {UID} are
            // substituted the same way, but there is no {BUSSID} step, and the app name is passed
            // as the page title.
            if (null != openurl && !"".equals(openurl)) {
                openurl = openurl.replaceAll("\\{SID\\}",
                        GlobalVariable.getInstance().getSysconfiguration().getSessionId());
                openurl = openurl.replaceAll("\\{UID\\}",
                        GlobalVariable.getInstance().getSysconfiguration().getOapUid() + "");

                Intent intent = new Intent(ctx, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, returndesk);
                intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, openurl);
                intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, app.name);
                intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_BOTTOMHIDE, bottomHide);
                ctx.startActivity(intent);
            } else {
                String packet_name = app.getPacket_name();
                // With no business URL, no open URL and no package string, there is nothing to
                // launch, so the method returns silently.
                if (packet_name == null || "".equals(packet_name)) {
                    return;
                }

                JSONObject json = new JSONObject();
                // The package string is '&'-separated key=value pairs. For example,
                // "pkg=a.b&view=a.b.Main&func=x" gives pkg "a.b", view "a.b.Main" and func "x". A
                // later duplicate key overwrites an earlier one. A "pkg", "view" or "func" segment
                // without a value leaves that field empty.
                String[] params = packet_name.split("&");
                // pkg, view and func start as empty strings, so a missing key compares safely with
                // equals below and ends up as an empty field in the JSON.
                String pkg = "";
                view = "";
                func = "";
                for (int i = 0; i < params.length; i++) {
                    String param = params[i];
                    if (!"".equals(param) || param != null) {
                        String[] pair = param.split("=");
                        if (pair[0].equals("pkg") && pair.length > 1) {
                            pkg = pair[1];
                        }
                        if (pair[0].equals("view") && pair.length > 1) {
                            view = pair[1];
                        }
                        if (pair[0].equals("func") && pair.length > 1) {
                            func = pair[1];
                        }
                    }
                }
                //内置应用业务
                if (pkg.equals("SELF")) {
                    // "SELF" marks an activity inside this app, loaded by the class name in view;
                    // an empty view opens nothing, and no JSON extras are sent on this path.
                    if (null != view && !"".equals(view)) {
                        Intent intent = new Intent();
                        //根据view的值来动态跳转ACTIVITY
                        intent.setClassName(ctx, view);
                        ctx.startActivity(intent);
                    }
                } else {
                    //外部应用业务
                    if (PackUtils.hasPackageName(pkg)) {//判断应用包是否已经安装
                        // Builds the payload the external app reads from the "callFrom91U" extra.
                        // If a put throws JSONException, the fields added before it are still
                        // sent.
                        try {
                            //传递参数
                            json.put("comm_src", ctx.getString(R.string.app_name));
                            json.put("func", func);
                            json.put("username", GlobalVariable.getInstance().getSysconfiguration().getUserName());
                            json.put("sid", GlobalVariable.getInstance().getSysconfiguration().getSessionId());
                            json.put("oap_uid", GlobalVariable.getInstance().getSysconfiguration().getOapUid());
                            json.put("uap_uid", GlobalVariable.getInstance().getSysconfiguration().getUapUid());
                            if (bussid != null) {
                                json.put("bussid", bussid);
                            }
                            // Only this package also gets a mobile number and a validity flag.
                            if (pkg.equals("com.momo.market")) {
                                //1为用户本人手机号码
                                int is_phone = GlobalVariable.getInstance()
                                        .getSysconfiguration().getIs_phone();
                                // is_phone 1 means the login user name is the user's own number,
                                // so it is sent with "1"; otherwise the current user's stored
                                // mobile is sent with "0".
                                if (is_phone == 1) {
                                    //是本人手机号码
                                    json.put("mobile", GlobalVariable.getInstance()
                                            .getSysconfiguration().getUserName());
                                    json.put("mobile_is_valid", "1");
                                } else {
                                    //不是本人手机号码
                                    json.put("mobile", GlobalVariable.getInstance()
                                            .getCurrentUser().getMobilephone());
                                    json.put("mobile_is_valid", "0");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Target resolution: when view names an activity that exists in pkg, that
                        // activity is used. Otherwise the first launcher activity the package
                        // manager returns for pkg is used.
                        Intent intent = new Intent();
                        if (null != view && !"".equals(view)) {
                            intent.setAction(Intent.ACTION_MAIN);
                            PackageManager pm = OapApplication.getContext().getPackageManager();
                            ComponentName cn = new ComponentName(pkg, view);
                            try {
                                // Used only as an existence check on the named activity;
                                // NameNotFoundException switches to the launcher fallback below.
                                pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
                                //根据view的值来动态跳转ACTIVITY
                                intent.setClassName(pkg, view);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                //这里设置包
                                intent.setPackage(pkg);
                                // Takes the first resolved launcher activity and pins it as an
                                // explicit component; when nothing resolves, the intent keeps only
                                // the package and category it was given.
                                List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
                                if (null != apps && !apps.isEmpty()) {
                                    ResolveInfo ri = apps.iterator().next();
                                    if (null != ri) {
                                        String packageName = ri.activityInfo.packageName;
                                        String className = ri.activityInfo.name;
                                        //再用ComponentName来指定
                                        ComponentName componentName = new ComponentName(packageName, className);
                                        intent.setComponent(componentName);
                                    }
                                }
                            }
                        } else {
                            // With no view, the launcher query is made without setting ACTION_MAIN
                            // on the intent.
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            //这里设置包
                            intent.setPackage(pkg);
                            PackageManager pm = OapApplication.getContext().getPackageManager();
                            List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
                            if (null != apps && !apps.isEmpty()) {
                                ResolveInfo ri = apps.iterator().next();
                                if (null != ri) {
                                    String packageName = ri.activityInfo.packageName;
                                    String className = ri.activityInfo.name;
                                    //再用ComponentName来指定
                                    ComponentName cn = new ComponentName(packageName, className);
                                    intent.setComponent(cn);
                                }
                            }
                        }
                        // All launch data travels as one JSON string under the key "callFrom91U".
                        Bundle bundle = new Bundle();
                        bundle.putString("callFrom91U", json.toString());
                        intent.putExtras(bundle);
                        ctx.startActivity(intent);
                    } else {
                        // An external package that is not installed leads to the download prompt
                        // instead of a launch.
                        showLoadDialog(app, ctx);
                    }
                }
            }
        }
    }

    /**
     * 跳转Activity
     */
    public static void jumpActivity(OapApp app, Activity ctx) {
        // Neither argument may be null; a missing package string also ends the call, because this
        // form has no web-view paths.
        if (app == null || ctx == null)
            return;

        String packet_name = app.getPacket_name();
        if (packet_name == null || "".equals(packet_name)) {
            return;
        }

        JSONObject json = new JSONObject();
        // The package string is parsed the same way as in the six-argument jumpActivity.
        String[] params = packet_name.split("&");
        String pkg = "";
        String view = "";
        String func = "";
        for (int i = 0; i < params.length; i++) {
            String param = params[i];
            if (!"".equals(param) || param != null) {
                String[] pair = param.split("=");
                if (pair[0].equals("pkg") && pair.length > 1) {
                    pkg = pair[1];
                }
                if (pair[0].equals("view") && pair.length > 1) {
                    view = pair[1];
                }
                if (pair[0].equals("func") && pair.length > 1) {
                    func = pair[1];
                }
            }
        }
        //外部应用业务
        if (PackUtils.hasPackageName(pkg)) {//判断应用包是否已经安装
            // Unlike the six-argument form, "SELF" is not special-cased and no bussid or mobile
            // fields are added; every pkg goes through the installed check and the same payload
            // keys.
            try {
                //传递参数
                json.put("comm_src", ctx.getString(R.string.app_name));
                json.put("func", func);
                json.put("username", GlobalVariable.getInstance().getSysconfiguration().getUserName());
                json.put("sid", GlobalVariable.getInstance().getSysconfiguration().getSessionId());
                json.put("oap_uid", GlobalVariable.getInstance().getSysconfiguration().getOapUid());
                json.put("uap_uid", GlobalVariable.getInstance().getSysconfiguration().getUapUid());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Uses the same resolution as the six-argument form: the named view if it exists, else
            // the first launcher activity of pkg.
            Intent intent = new Intent();
            if (null != view && !"".equals(view)) {
                intent.setAction(Intent.ACTION_MAIN);
                PackageManager pm = OapApplication.getContext().getPackageManager();
                ComponentName cn = new ComponentName(pkg, view);

                try {
                    pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
                    //根据view的值来动态跳转ACTIVITY
                    intent.setClassName(pkg, view);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    //这里设置包
                    intent.setPackage(pkg);
                    List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
                    if (null != apps && !apps.isEmpty()) {
                        ResolveInfo ri = apps.iterator().next();
                        if (null != ri) {
                            String packageName = ri.activityInfo.packageName;
                            String className = ri.activityInfo.name;
                            //再用ComponentName来指定
                            ComponentName componentName = new ComponentName(packageName, className);
                            intent.setComponent(componentName);
                        }
                    }
                }
            } else {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                //这里设置包
                intent.setPackage(pkg);
                PackageManager pm = OapApplication.getContext().getPackageManager();
                List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
                if (null != apps && !apps.isEmpty()) {
                    ResolveInfo ri = apps.iterator().next();
                    if (null != ri) {
                        String packageName = ri.activityInfo.packageName;
                        String className = ri.activityInfo.name;
                        //再用ComponentName来指定
                        ComponentName cn = new ComponentName(packageName, className);
                        intent.setComponent(cn);
                    }
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("callFrom91U", json.toString());
            intent.putExtras(bundle);
            ctx.startActivity(intent);
        } else {
            // An uninstalled package again leads to the download prompt.
            showLoadDialog(app, ctx);
        }
    }

    /**
     * 下载应用的提示框
     * 确认则开始下载应用，点击取消放弃下载
     */
    public static void showLoadDialog(final OapApp app, final Context ctx) {
        // Shows no dialog without an app or a context, because the builder needs ctx and the title
        // and message need the app name.
        if (app == null || ctx == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(app.getName());
        builder.setMessage("暂未安装\"" + app.getName() + "\"，是否现在下载!");
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A stored download URL is used at once; only without one does the task below
                // fetch version data first.
                if (!PubFunction.isNull(app.down_url)) {
                    startDownload(app, ctx);
                } else {
                    //开启任务，根据product_code从网络获取应用最新的下载地址
                    GenericTask Task = new GenericTask() {
                        // Runs off the UI thread. initValueByVerJson refreshes the app's fields
                        // from the version JSON, and startDownload then reads app.down_url.
                        protected TaskResult _doInBackground(TaskParams... params) {
                            // An empty product code skips the request but still returns OK, so the
                            // download starts with whatever down_url the app already holds.
                            if (!PubFunction.isNull(app.getProduct_code())) {
                                JSONObject jsonver = null;
                                try {
                                    jsonver = OapComFactory.getInstance().getOapAppCom().getAppVer(
                                            app.getAppid(), app.getProduct_code());
                                } catch (HttpException e) {
                                    e.printStackTrace();
                                    Log.e("getAppVerInfo", "appid:" + app.getAppid() + "   Product_code:" + app.getProduct_code());
                                    // An HTTP failure returns FAILED, which makes onPostExecute
                                    // show the retry toast instead of starting a download.
                                    return TaskResult.FAILED;
                                }
                                if (jsonver != null) {
                                    app.initValueByVerJson(jsonver);
                                }
                            }
                            return TaskResult.OK;
                        }
                    };
                    Task.setListener(new TaskAdapter() {
                        public void onPostExecute(GenericTask task, TaskResult result) {
                            // Called back after the background work ends. OK starts the download
                            // with the possibly refreshed app; any other result only shows a
                            // toast.
                            if (result == TaskResult.OK) {
                                startDownload(app, ctx);
                            } else {
                                ToastUtils.display(ctx, "应用下载url获取失败，请重试！");
                            }
                            if (task != null) {
                                // The task is cancelled here only if it still reports RUNNING when
                                // its own completion callback runs.
                                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                                    task.cancel(true);
                                }
                            }
                        }
                    });
                    TaskParams params = new TaskParams();
                    Task.execute(params);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    static void startDownload(OapApp app, Context ctx) {
        //开启下载
        HashMap<Integer, DownloadModule> downTaskMap = DownloadModule.getDownTaskMap();
        // The shared task map is keyed by appid, so a second request for an app already
        // downloading only shows a toast and starts no second download.
        if (downTaskMap.containsKey(app.appid)) {
            ToastUtils.display(ctx, app.name + "正在下载！");
        } else {
            DownloadModule downloadMdl = new DownloadModule(ctx);
            downloadMdl.setSoftName(app.getName());
            downloadMdl.setAppId(app.appid);
            // The file goes to the configured download directory and is named after the app's
            // display name, with no notification target class.
            downloadMdl.setDownloadDirPath(Configuration.DOWNLOAD_PATH);
            downloadMdl.setDownloadFileName(app.getName());
            downloadMdl.setIntentClassName(null);
            downloadMdl.setSoftUrl(app.down_url);
            downloadMdl.setDownloadIco(com.nd.android.u.oap.zxedu.R.drawable.icon_sys_bar_download);
            downloadMdl.setSoftUid(10001);
            downloadMdl.Start();
        }
    }
}
