/*
 * Downloads files over HTTP into a cache directory, with one background task per URL that can be
 * paused, resumed or cancelled. downloadFile builds a FileWorkerTask, stores it in a map keyed by
 * URL and starts it; later status, progress, pause and cancel calls find the task in that map by
 * the same URL. Each task streams the response into a .tmp file and checks its pause flag after
 * every buffer. It renames the file to its final name only after reading a full 200 or 201
 * response. Progress and completion go to one shared listener, which can be replaced or removed at
 * any time.
 */
package com.nd.android.u.weibo.buss;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.u.weibo.util.FileAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * 断点文件下载模块
 * 
 * 
 */
public class PauseableFileDownloader {
    /**
     * 日志标签
     */
    public static final String TAG = "PauseableFileDownloader";
    /**
     * 默认的下载缓存目录
     */
    public static File DEFAULT_DISK_CACHE_DIR;
    /**
     * A second download of the same URL replaces its entry, and no code here removes entries, so
     * finished, failed and cancelled tasks can still be queried.
     */
    private HashMap<String, FileWorkerTask> mAsyncTaskMap;
    /**
     * Null until setCacheDir accepts a directory or the first downloadFile falls back to
     * DEFAULT_DISK_CACHE_DIR.
     */
    private File mCacheDir;
    /**
     * Every task shares this one listener, and a task stores its progress only while a listener is
     * set.
     */
    private IDownloadListener mDownloadListener;

    /**
     * 设置下载缓存的路径
     * 
     * @param strDir
     *            路径
     */
    public void setCacheDir(String strDir) {
        // A null or empty path is ignored, and a path that does not exist leaves the current
        // directory unchanged; this method never creates the directory.
        if (TextUtils.isEmpty(strDir))
            return;

        File cacheDir = new File(strDir);
        if (cacheDir.exists())
            mCacheDir = cacheDir;
    }

    /**
     * 下载状态枚举
     * 
     * 
     */
    public enum SelfStatus {
        /**
         * 待命状态<br>
         * 已经初始化但是还没开始下载文件
         */
        PENDING,
        /**
         * 下载中
         */
        RUNNING,
        /**
         * 暂停
         */
        SUSPENDING,
        /**
         * 完成
         */
        FINISHED
    };

    /**
     * 下载任务
     * 
     * 
     */
    protected class FileWorkerTask extends
            FileAsyncTask<Object, Long, Void> {
        /**
         * mSaveFile is the final path; the download is first written beside it, under the same
         * name with .tmp added.
         */
        private File mSaveFile;
        private String mUrl;

        /**
         * mPauseWork is read and written only while holding mPauseWorkLock; the worker checks it
         * once per buffer and waits on the lock while it is true.
         */
        private boolean mPauseWork = false; // 是否暂停
        private final Object mPauseWorkLock = new Object(); // 暂停锁

        /**
         * A whole percent, written only in onProgressUpdate and read through getNowProgress.
         */
        private int mDownloadedProgress = 0;
        /**
         * Null until onPreExecute sets PENDING; afterwards RUNNING, SUSPENDING while paused, and
         * FINISHED once the file exists, or null again if the task ends without the file.
         */
        private SelfStatus mSelfStatus;
        /**
         * The total length from Content-Length (values[1]).
         */
        private long mTotalLength;
        /**
         * The bytes received so far (values[0]).
         */
        private long mDownloadedLength;

        /**
         * 构造
         * 
         * @param saveFile
         *            下载后文件的名称
         * @param strUrl
         *            资源地址
         */
        public FileWorkerTask(File saveFile, String strUrl) {
            mSaveFile = saveFile;
            mUrl = strUrl;
        }

        /**
         * 是否暂停状态
         * 
         * @param pauseWork
         *            <b>true</b>为暂停状态
         */
        public void setPauseWork(boolean pauseWork) {
            // Pausing only sets the flag, so the worker stops after its current buffer; resuming
            // sets RUNNING first, then notifyAll releases the worker from wait().
            synchronized (mPauseWorkLock) {
                mPauseWork = pauseWork;
                if (!mPauseWork) {
                    mSelfStatus = SelfStatus.RUNNING;
                    mPauseWorkLock.notifyAll();
                }
            }
        }

        public SelfStatus getSelfStatus() {
            return mSelfStatus;
        }

        /**
         * 获取当前下载的进度百分比
         * 
         * @return
         */
        public int getDownloadedProgress() {
            return mDownloadedProgress;
        }

        /**
         * 已下载的长度
         * 
         * @return
         */
        public long getDownloadedLength() {
            return mDownloadedLength;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mSelfStatus = SelfStatus.PENDING;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);

            // With no listener, the update is dropped before the stored length and percent change,
            // so getNowProgress and getNowDownloadLength keep their earlier values.
            if (null == mDownloadListener)
                return;

            long downloadedFileLength = values[0];
            mDownloadedLength = downloadedFileLength;
            mTotalLength = values[1];

            // Float division keeps the fraction from truncating to 0; for example, 512 of 2048
            // bytes gives 25. An unknown total (-1) gives 0.
            mDownloadedProgress = mTotalLength > 0 ? (int) (((float) downloadedFileLength / (float) mTotalLength) * 100) : 0;

            // The URL is passed along so that one listener can tell several tasks apart.
            mDownloadListener.updateStatus(mUrl, mDownloadedProgress,
                    downloadedFileLength);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Object... args) {
            // Prepare for HTTP get
            File tmpFile = new File(mSaveFile.getPath() + ".tmp");
            // Set on the worker side as soon as background work begins, before the connection is
            // opened.
            mSelfStatus = SelfStatus.RUNNING;
            HttpClient httpClient = null;
            OutputStream outputStream = null;
            try {
                // Open http input stream
                HttpParams httpParams = new BasicHttpParams();
                // Redirects are followed, so the status code checked below comes from the final
                // response.
                HttpClientParams.setRedirecting(httpParams, true);
                httpClient = new DefaultHttpClient(httpParams);

                HttpGet request = new HttpGet();
                request.setURI(new URI(mUrl));
                HttpResponse response = httpClient.execute(request);
                int nRet = response.getStatusLine().getStatusCode();
                InputStream inputStream = response.getEntity().getContent();

                // Any status other than 200 or 201 logs the response body and returns without
                // writing a file, so onPostExecute sets the status back to null.
                if (nRet != HttpStatus.SC_OK && nRet != HttpStatus.SC_CREATED) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    String NL = System.getProperty("line.separator");
                    while ((line = in.readLine()) != null) {
                        sb.append(line + NL);
                    }

                    Log.e(TAG, sb.toString());
                    return null;
                }

                response.getFirstHeader("Content-Encoding");

                // Delete tmp if exist.
                if (tmpFile.exists())
                    tmpFile.delete();

                // 先写入到tmp文件，下载完成后再重命名
                // Bytes go to the .tmp file first, so a partial download never appears under the
                // final name.
                outputStream = new FileOutputStream(tmpFile);

                // Each read moves at most 1024 bytes, which is also the most a pause or cancel can
                // lag behind.
                final int BUFFER_SIZE = 1024;
                byte[] buf = new byte[BUFFER_SIZE];

                // This is -1 when the server sends no usable Content-Length; the loop still reads
                // to end of stream, and progress is then reported as 0.
                long fileLength = getContentLength(response);
                Log.d(TAG, "fileLength:" + fileLength);
                long downloadedFileLength = 0;

                while (true) {
                    // A cancelled task ends here and discards the partial .tmp file.
                    if (isCancelled())
                        throw new InterruptedException();
                    // Read byte to buffer
                    int byteread = inputStream.read(buf);
                    // A return of -1 marks end of stream, the only normal way out of the loop.
                    if (byteread == -1)
                        break;

                    downloadedFileLength += byteread;
                    // Sends the running byte count and the total; onProgressUpdate turns them into
                    // a percent, for example 3072 of 4096 gives 75.
                    publishProgress(downloadedFileLength, fileLength);
                    Log.d(TAG,
                            "downloadedFileLength:"
                                    + downloadedFileLength
                                    + " || %"
                                    + ((float) downloadedFileLength / (float) fileLength) * 100);

                    // Write byte from buffer to output stream
                    outputStream.write(buf, 0, byteread);

                    // The pause check comes after the write, so the buffer already read is saved
                    // before the thread waits.
                    synchronized (mPauseWorkLock) {
                        if (mPauseWork) {
                            mSelfStatus = SelfStatus.SUSPENDING;
                            // 挂起
                            mPauseWorkLock.wait();
                        }
                    }
                }

                // Only a 200 or 201 response read to the end reaches this point, so the temp file
                // takes the final name here.
                if (nRet == HttpStatus.SC_OK || nRet == HttpStatus.SC_CREATED) {
                    // 如果是已经成功，重命名下载后的文件
                    tmpFile.renameTo(mSaveFile);
                } else {
                    Log.v(TAG, "nRet=" + nRet + ", url = " + mUrl);
                }

            } catch (SocketException e) { 
                // Each catch block deletes the partial temp file, so no final file appears and
                // onPostExecute reports a null status.
                if (tmpFile.exists())
                    tmpFile.delete();
                
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                if (tmpFile.exists())
                    tmpFile.delete();
                
                e.printStackTrace();
            }catch (UnknownHostException e) {
                if (tmpFile.exists())
                    tmpFile.delete();

                e.printStackTrace();
            } catch (URISyntaxException e) {
                if (tmpFile.exists())
                    tmpFile.delete();

                e.printStackTrace();
            } catch (IllegalStateException e) {
                if (tmpFile.exists())
                    tmpFile.delete();

                e.printStackTrace();
            } catch (IOException e) {
                if (tmpFile.exists())
                    tmpFile.delete();

                e.printStackTrace();
            } catch (InterruptedException e) {
                // Reached when the task is cancelled, also while paused in wait().
                if (tmpFile.exists())
                    tmpFile.delete();

                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return for a bad status, to close the
                // file and shut down the HTTP connections.
                try {
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            }

            return null;
        }

        /**
         * 获取文件大小
         * 
         * @param response
         * @return
         */
        private long getContentLength(final HttpResponse response) {
            // For example, a header value of 2048 gives 2048; a missing header gives -1, and a
            // value such as abc also gives -1 and is logged.
            long contentLength = -1;
            if (response != null) {
                // Grab the content size from the response headers...
                Header[] contentLengthHeader = response
                        .getHeaders("Content-Length");

                // Figure out which header value to use for the content
                // size...
                if (contentLengthHeader.length > 0) {
                    // When several Content-Length headers are present, only the first one is used.
                    String contentLengthString = contentLengthHeader[0]
                            .getValue();
                    try {
                        contentLength = Long.parseLong(contentLengthString);
                    } catch (NumberFormatException e) {
                        Log.d(TAG,
                                String.format(
                                        "The HttpResponse contains an invalid instance-length: %s",
                                        contentLengthString));
                    }
                } // else, The HttpResponse does not include the
                  // instance-length.
            } // else, The HttpResponse was null.

            return contentLength;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Void result) {
            // The listener is told finish before the status turns FINISHED, and a file already at
            // this path from an earlier download also counts as success.
            if (mSaveFile.exists()) {
                if (null != mDownloadListener)
                    mDownloadListener.finish(mUrl, mSaveFile.getPath());
                mSelfStatus = SelfStatus.FINISHED;
            } else {
                // A failed download can be started again.
                mSelfStatus = null;
            }

            super.onPostExecute(result);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            // This only marks the final file for deletion when the VM exits; the partial temp file
            // is removed by the catch blocks in doInBackground.
            mSaveFile.deleteOnExit();
        }

    }

    /**
     * 构造
     */
    public PauseableFileDownloader() {
        // Each new instance resets the shared static default directory and starts with an empty
        // task map.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // 设置文件缓存路径
        DEFAULT_DISK_CACHE_DIR = new File(
                Environment.getExternalStorageDirectory(), "91eduction/");
        // The default directory is created here if it is missing; getDownloadCacheDir never
        // creates it.
        if (!DEFAULT_DISK_CACHE_DIR.exists()) {
            DEFAULT_DISK_CACHE_DIR.mkdirs();
        }
        mAsyncTaskMap = new HashMap<String, FileWorkerTask>();
    }

    public static String getDownloadCacheDir() {
        // Lets callers read the path before any instance exists; the directory itself is not
        // created on this path.
        if (null == DEFAULT_DISK_CACHE_DIR) {
            DEFAULT_DISK_CACHE_DIR = new File(
                    Environment.getExternalStorageDirectory(), "91eduction/");
        }
        return DEFAULT_DISK_CACHE_DIR.getPath();

    }

    /**
     * 下载文件
     * 
     * @param strUrl
     *            资源地址
     * @param strSaveFileName
     *            下载后文件的名称
     */
    public void downloadFile(String strUrl, String strSaveFileName) {
        // A null URL or file name is ignored, and no task is started.
        if (strUrl == null || strSaveFileName == null)
            return;

        if (null == mCacheDir)
            mCacheDir = DEFAULT_DISK_CACHE_DIR;

        File saveFile = new File(mCacheDir, strSaveFileName);
        // Rejects names that resolve outside the cache directory, such as ../a.mp4.
        if (!isInsideDir(mCacheDir, saveFile)) {
            Log.e(TAG, "invalid file name: " + strSaveFileName);
            return;
        }

        FileWorkerTask fileWorker = new FileWorkerTask(saveFile, strUrl);

        // put replaces any earlier task for the same URL; that task keeps running but can no
        // longer be paused, queried or cancelled through this map.
        mAsyncTaskMap.put(strUrl, fileWorker);

        // The URL is passed as an argument, but doInBackground reads the URL from the task's own
        // field instead.
        fileWorker.executeOnExecutor(FileAsyncTask.DUAL_THREAD_EXECUTOR, strUrl);
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // The trailing separator keeps siblings from matching: with base /data/cache/, the
            // path /data/cache/x matches but /data/cache2/x does not.
            if (!base.endsWith(File.separator))
                base = base + File.separator;
            // Canonical paths resolve .. and symbolic links, so /data/cache/../a.mp4 becomes
            // /data/a.mp4 and fails the prefix check.
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as outside the directory and
            // downloadFile refuses it.
            return false;
        }
    }

    /**
     * 取消指定的URL下载
     * 
     * @param strUrl
     *            资源地址
     */
    public void cancelWork(String strUrl) {
        // Cancelling leaves the task in the map, so getStatus can still find it afterwards.
        mAsyncTaskMap.get(strUrl).cancel(true);
    }

    /**
     * 取消所有事务
     */
    public void cancelWork() {
        Iterator<Map.Entry<String, FileWorkerTask>> iter = mAsyncTaskMap
                .entrySet().iterator();
        while (iter.hasNext()) {

            Map.Entry<String, PauseableFileDownloader.FileWorkerTask> entry = iter.next();
            FileWorkerTask fw = entry.getValue();
            // cancel(true) wakes a paused transfer; a running one stops after its current buffer.
            // The entries stay in the map.
            fw.cancel(true);
        }

    }

    /**
     * 暂停下载
     * 
     * @param strUrl
     * @param pause
     */
    public void setPauseWork(String strUrl, boolean pause) {
        // Only the task stored under this URL is affected; FileWorkerTask.setPauseWork decides
        // when the pause takes hold.
        FileWorkerTask fw = mAsyncTaskMap.get(strUrl);
        fw.setPauseWork(pause);
    }

    /**
     * 获取指定下载任务的状态
     * 
     * @param strUrl
     *            资源地址
     * @param strSaveFileName
     *            保存文件名称
     * @return
     */
    public SelfStatus getStatus(String strUrl, String strSaveFileName) {
        // Null means the URL is unknown, the task ended without its file, or the task is FINISHED
        // but its file is no longer on disk.
        SelfStatus selfStatus = null;

        FileWorkerTask fileWorkerTask = mAsyncTaskMap.get(strUrl);
        if (null != fileWorkerTask) {
            selfStatus = fileWorkerTask.getSelfStatus();

            // Resolved against the cache directory that downloadFile saves into.
            File fileSave = new File(mCacheDir, strSaveFileName);
            // Only a FINISHED status is checked against the disk; PENDING, RUNNING and SUSPENDING
            // are returned as stored.
            if (selfStatus == SelfStatus.FINISHED) {
                if (!fileSave.exists()) {
                    selfStatus = null;
                }
            }
        }

        return selfStatus;
    }

    /**
     * 获取当前的下载进度
     * 
     * @param strUrl
     * @return
     */
    public int getNowProgress(String strUrl) {
        // An unknown URL gives 0, the same as a task that has not reported any progress yet.
        if (null != mAsyncTaskMap) {
            if (null != mAsyncTaskMap.get(strUrl))
                return mAsyncTaskMap.get(strUrl).getDownloadedProgress();
        }

        return 0;
    }

    /**
     * 获取当前下载的文件大小
     * 
     * @param strUrl
     * @return
     */
    public long getNowDownloadLength(String strUrl) {
        // As with getNowProgress, 0 covers both an unknown URL and a task with no bytes reported
        // yet.
        if (null != mAsyncTaskMap) {
            if (null != mAsyncTaskMap.get(strUrl))
                return mAsyncTaskMap.get(strUrl).getDownloadedLength();
        }

        return 0;
    }

    /**
     * 设置下载监听
     * 
     * @param listener
     */
    public void setDownloadListener(PauseableFileDownloader.IDownloadListener listener) {
        // Replaces any earlier listener for every task, including tasks already running.
        this.mDownloadListener = listener;
    }

    /**
     * 卸载下载监听
     */
    public void unsetDownloadListener() {
        this.mDownloadListener = null;
    }

    /**
     * 下载监听接口
     * 
     * 
     */
    public interface IDownloadListener {
        /**
         * progress is a whole percent, 0 when the total is unknown; downloadedLength counts the
         * bytes received so far.
         */
        void updateStatus(String strUrl, int progress, long downloadedLength);

        /**
         * Called after the final file exists, with its full path.
         */
        void finish(String strUrl, String strFilePath);
    }

}
