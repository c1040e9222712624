package com.nd.android.u.weibo.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * AsyncTask for file work (downloads, image loads), run on its own executor of two threads so that
 * such work neither waits behind nor blocks the app's other tasks.
 */
public abstract class FileAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);
}
