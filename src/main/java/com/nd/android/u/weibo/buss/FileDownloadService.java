package com.nd.android.u.weibo.buss;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;

/**
 * 文件下载管理器
 * 
 * 
 * 调用方法：<br>
 * ACTION_DOWNLOAD_FILE <br>
 * intent.setAction(FileDownloadService.ACTION_DOWNLOAD_FILE); <br>
 * intent.putExtra("url", url); <br>
 * intent.putExtra("name", "hahaha.mp4"); <br>
 * startService(intent);
 * 
 * 
 * 
 */
public class FileDownloadService extends Service {
    /**
     * 下载一个文件的Action
     */
    public static final String ACTION_DOWNLOAD_FILE = "com.nd.android.u.oap.xy.ACTION_DOWNLOAD_FILE";
    /**
     * 暂停下载一个文件的Action
     */
    public static final String ACTION_PAUSE_DOWNLOAD_FILE = "com.nd.android.u.oap.xy.ACTION_PAUSE_DOWNLOAD_FILE";
    /**
     * 重新下载一个文件的Action
     */
    public static final String ACTION_RESUME_DOWNLOAD_FILE = "com.nd.android.u.oap.xy.ACTION_RESUME_DOWNLOAD_FILE";

    /**
     * Bound clients cast the returned binder to LocalBinder and call getService() to reach this
     * instance directly, which only works inside the same process.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Created in onCreate; every public method below delegates to it, so none may be called before
     * onCreate has run.
     */
    private PauseableFileDownloader mFileDownloader;
    private HashMap<String, Integer> mapDownloadProgress = new HashMap<String, Integer>();

    public class LocalBinder extends Binder {
        public FileDownloadService getService() {
            return FileDownloadService.this;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mFileDownloader = new PauseableFileDownloader();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent, so it goes straight to the superclass
        // without reading an action.
        if (null == intent)
            return super.onStartCommand(intent, flags, startId);

        String strAction = intent.getAction();

        // Any other action, including the pause and resume constants above, is ignored here.
        if (ACTION_DOWNLOAD_FILE.equals(strAction)) {
            String strUrl = intent.getStringExtra("url");
            String strSaveFileName = intent.getStringExtra("name");

            // Missing "url" or "name" extras arrive as null, and downloadFile then returns without
            // starting a task.
            mFileDownloader.downloadFile(strUrl, strSaveFileName);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns null when no task exists for the URL, when the task ended without its file, or when
     * the task finished but its file is gone.
     */
    public PauseableFileDownloader.SelfStatus getStatus(String url, String name) {
        return mFileDownloader.getStatus(url, name);
    }

    public String getDownloadCacheDir() {
        return PauseableFileDownloader.getDownloadCacheDir();
    }

    public long getFileLength(String strUrl) {
        return 0;
    }

    public int getNowProgress(String strUrl) {
        return mFileDownloader.getNowProgress(strUrl);
    }

    public long getNowDownloadLength(String strUrl) {
        return mFileDownloader.getNowDownloadLength(strUrl);
    }

    /**
     * Throws NullPointerException if no download was ever started for strUrl, because the task is
     * looked up by URL.
     */
    public void setPause(String strUrl, boolean bPause) {
        mFileDownloader.setPauseWork(strUrl, bPause);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // A paused transfer stops at once; a running one stops after the read in progress.
        mFileDownloader.cancelWork();
    }

    /**
     * Only one listener is held, and setting a new one replaces it for every download.
     */
    public void setDownloadProgressUpdateListener(PauseableFileDownloader.IDownloadListener listener) {
        mFileDownloader.setDownloadListener(listener);
    }

    public void unsetDownloadProgressUpdateListener() {
        mFileDownloader.unsetDownloadListener();
    }
}
