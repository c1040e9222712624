/*
 * loadImage sets a view's picture at once when the memory cache has it. Otherwise it binds a
 * BitmapWorkerTask to the view through an AsyncDrawable placeholder and runs the task on
 * FileAsyncTask's two-thread executor. The task waits while mPauseWork is set, then tries the disk
 * cache, and if that misses it fetches and decodes the picture, rounds it and caches it. On the
 * main thread the result is applied only if the view's drawable still points at that task.
 * addImageCache must run before loads for any caching to happen. The mPauseWork and
 * mExitTasksEarly flags are shared between the main thread and the workers.
 */
package com.nd.android.u.weibo.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures (http(s) URLs or local paths) into ImageViews off the main thread: from the memory
 * cache at once, else from the disk cache or the network, decoded no larger than the fetcher's
 * size, rounded if asked, and cached. Until a picture arrives the view shows the loading image; a
 * view given a new URL drops the load of its old one. Work can pause (while a list flings) and
 * stop early (while the screen is hidden).
 */
public class ImageFetcher
{
    private static final String DEFAULT_CACHE_TAG = "ImageFetcher";
    private static final int FADE_IN_TIME = 200;

    private final Context mContext;
    /**
     * Used as both the width and the height target when the picture is decoded.
     */
    private final int mImageSize;
    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private boolean mFadeInBitmap = true;
    private boolean mRounded;
    private int mRoundRadius;
    /**
     * Checked by workers before they start and again before a result is applied.
     */
    private boolean mExitTasksEarly;
    private boolean mPauseWork;
    /**
     * Workers wait on this lock while paused, and setPauseWork wakes them through it.
     */
    private final Object mPauseWorkLock = new Object();

    public ImageFetcher(Context context, int imageSize)
    {
        mContext = context;
        mImageSize = imageSize;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams)
    {
        addImageCache(fragmentManager, cacheParams, DEFAULT_CACHE_TAG);
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams, String tag)
    {
        mImageCache = ImageCache.findOrCreateCache(fragmentManager, cacheParams, tag);
    }

    public void setImageFadeIn(boolean fadeIn)
    {
        mFadeInBitmap = fadeIn;
    }

    public void setLoadingImage(int resId)
    {
        // Decoded once and shared by every placeholder; if it is never set, the placeholder is
        // empty.
        mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    public void setRounded(boolean rounded)
    {
        mRounded = rounded;
    }

    public void setRoundRadius(int radius)
    {
        mRoundRadius = radius;
    }

    public void loadImage(String url, ImageView imageView)
    {
        // Any pending load for the view is cancelled so that an older picture cannot land later.
        if (TextUtils.isEmpty(url))
        {
            cancelWork(imageView);
            imageView.setImageBitmap(mLoadingBitmap);
            return;
        }
        Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
        if (bitmap != null)
        {
            // The view's earlier task is cancelled so that its result cannot overwrite this
            // picture.
            cancelWork(imageView);
            imageView.setImageBitmap(bitmap);
            return;
        }
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null)
        {
            // If the same URL is still loading for this view, that load is kept; otherwise, e.g.
            // for a recycled row now showing another user, the old task is cancelled.
            if (url.equals(task.mUrl) && !task.mDone && !task.isCancelled())
            {
                return;
            }
            task.cancel(true);
        }
        task = new BitmapWorkerTask(imageView, url);
        // The placeholder carries the task, which lets getBitmapWorkerTask find the task from the
        // view later.
        imageView.setImageDrawable(new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task));
        task.executeOnExecutor(FileAsyncTask.DUAL_THREAD_EXECUTOR);
    }

    public void setPauseWork(boolean pauseWork)
    {
        synchronized (mPauseWorkLock)
        {
            mPauseWork = pauseWork;
            if (!mPauseWork)
            {
                // Every waiting worker is woken so it can recheck the flag.
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public void setExitTasksEarly(boolean exitTasksEarly)
    {
        mExitTasksEarly = exitTasksEarly;
        // Paused workers are released so they can see the exit flag and return.
        setPauseWork(false);
    }

    public void flushCache()
    {
        if (mImageCache != null)
        {
            mImageCache.flush();
        }
    }

    public void closeCache()
    {
        if (mImageCache != null)
        {
            mImageCache.close();
        }
    }

    private static void cancelWork(ImageView imageView)
    {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null)
        {
            task.cancel(true);
        }
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView)
    {
        // A view holding any other drawable has no task.
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).mTaskReference.get() : null;
    }

    /** Fetches a URL into a file of the http cache folder, or returns the local file it names. */
    private File fetch(String url) throws IOException
    {
        // A string that is not an http(s) URL is treated as a local file path.
        if (!url.startsWith("http://") && !url.startsWith("https://"))
        {
            return new File(url);
        }
        File dir = new File(mContext.getCacheDir(), "http");
        dir.mkdirs();
        // The same URL always maps to the same file name, so a later fetch of that URL replaces
        // the earlier file.
        File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
        // The thread id keeps two workers fetching the same URL from writing to one temp file; the
        // file is renamed into place only after the copy completes, and an exception during the
        // copy skips the rename.
        File tmp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = connection.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
            }
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
            if (out != null)
            {
                out.close();
            }
            connection.disconnect();
        }
        tmp.renameTo(file);
        return file;
    }

    private class BitmapWorkerTask extends FileAsyncTask<Void, Void, Bitmap>
    {
        private final String mUrl;
        private final WeakReference<ImageView> mImageViewReference;
        /**
         * Set on the main thread in onPostExecute and read there by loadImage.
         */
        private boolean mDone;

        BitmapWorkerTask(ImageView imageView, String url)
        {
            mImageViewReference = new WeakReference<ImageView>(imageView);
            mUrl = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            synchronized (mPauseWorkLock)
            {
                // The loop rechecks after each wake-up; cancel(true) interrupts the wait, and the
                // task then returns null.
                while (mPauseWork && !isCancelled())
                {
                    try
                    {
                        mPauseWorkLock.wait();
                    }
                    catch (InterruptedException e)
                    {
                        return null;
                    }
                }
            }
            // getAttachedImageView returns null once the view has been collected or given a newer
            // task.
            if (isCancelled() || mExitTasksEarly || getAttachedImageView() == null)
            {
                return null;
            }
            // A disk hit is returned as is; it was stored after any rounding.
            Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromDiskCache(mUrl);
            if (bitmap == null)
            {
                try
                {
                    // The picture is decoded to at most mImageSize on each side, and the cache is
                    // passed to the decoder.
                    bitmap = ImageResizer.decodeSampledBitmapFromFile(fetch(mUrl).getPath(), mImageSize, mImageSize, mImageCache);
                }
                catch (IOException e)
                {
                    return null;
                }
                if (mRounded)
                {
                    // Rounding happens before caching, so both cache levels hold the rounded
                    // picture.
                    bitmap = ImageResizer.roundBitmap(bitmap, mRoundRadius);
                }
                if (bitmap != null && mImageCache != null)
                {
                    mImageCache.addBitmapToCache(mUrl, bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            // Marked done before the checks, so loadImage no longer treats this task as pending.
            mDone = true;
            ImageView imageView = getAttachedImageView();
            if (bitmap == null || isCancelled() || mExitTasksEarly || imageView == null)
            {
                return;
            }
            if (mFadeInBitmap)
            {
                // Fades from a transparent layer to the picture over FADE_IN_TIME milliseconds.
                TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
                        new ColorDrawable(0), new BitmapDrawable(mContext.getResources(), bitmap) });
                imageView.setImageDrawable(drawable);
                drawable.startTransition(FADE_IN_TIME);
            }
            else
            {
                imageView.setImageBitmap(bitmap);
            }
        }

        /** The view, while it still waits for this task. */
        private ImageView getAttachedImageView()
        {
            ImageView imageView = mImageViewReference.get();
            // The view counts only while its drawable still points at this exact task.
            return getBitmapWorkerTask(imageView) == this ? imageView : null;
        }
    }

    /** The loading image of a view, remembering the task that loads the view's picture. */
    private static class AsyncDrawable extends BitmapDrawable
    {
        /**
         * A weak reference, so the placeholder does not keep a finished task alive.
         */
        private final WeakReference<BitmapWorkerTask> mTaskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task)
        {
            super(res, bitmap);
            mTaskReference = new WeakReference<BitmapWorkerTask>(task);
        }
    }
}
