/*
 * Stores bitmaps by key string in an LruCache measured in kilobytes, and in a folder of compressed
 * files named from each key's hash and length. findOrCreateCache gets the instance held by a
 * RetainFragment, or creates one there. addBitmapToCache writes to both levels, and
 * getBitmapFromDiskCache decodes a file and puts the result in memory. Disk reads and writes
 * happen only while mDiskCacheOpen is set: close clears the flag and initDiskCache sets it again.
 * The disk methods synchronize on the instance.
 */
package com.nd.android.u.weibo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The fetchers' two-level picture cache: a memory cache sized as a share of the app's memory, and
 * a folder of compressed files under the app's cache directory. A screen's cache is kept in a
 * retained fragment, so it outlives a configuration change.
 */
public class ImageCache
{
    /**
     * The 10 MB disk budget is enforced only when flush runs, not on each write.
     */
    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;

    private final ImageCacheParams mParams;
    private final LruCache<String, Bitmap> mMemoryCache;
    /**
     * While false, getDiskFile returns null, so disk reads and writes are skipped.
     */
    private boolean mDiskCacheOpen;

    public static class ImageCacheParams
    {
        /** In kilobytes. */
        public int memCacheSize = 5 * 1024;
        public File diskCacheDir;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        /**
         * The quality (0 to 100) and the format are passed straight to Bitmap.compress.
         */
        public int compressQuality = 70;

        public ImageCacheParams(Context context, String uniqueName)
        {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /** percent is a fraction of the app's maximum memory, from 0.05 to 0.8. */
        public void setMemCacheSizePercent(float percent)
        {
            if (percent < 0.05f || percent > 0.8f)
            {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8");
            }
            // Example: a 64 MB maximum heap with percent 0.25 gives 0.25 * 67108864 / 1024 = 16384
            // KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private ImageCache(ImageCacheParams params)
    {
        mParams = params;
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                // Entries are weighed in kilobytes to match memCacheSize, with a minimum of 1; a
                // 100x100 ARGB_8888 bitmap has 400 bytes per row, giving 40000 / 1024 = 39.
                return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
            }
        };
        initDiskCache();
    }

    /** The cache kept under tag in fm, or a new one kept there. */
    public static ImageCache findOrCreateCache(FragmentManager fm, ImageCacheParams params, String tag)
    {
        // A retained fragment found under the same tag still holds the cache built before a
        // configuration change.
        RetainFragment retainFragment = (RetainFragment) fm.findFragmentByTag(tag);
        if (retainFragment == null)
        {
            retainFragment = new RetainFragment();
            // commitAllowingStateLoss lets this run even after the activity has saved its state.
            fm.beginTransaction().add(retainFragment, tag).commitAllowingStateLoss();
        }
        if (retainFragment.mCache == null)
        {
            retainFragment.mCache = new ImageCache(params);
        }
        else
        {
            // An existing cache may have been closed by close(), so its disk level is reopened.
            retainFragment.mCache.initDiskCache();
        }
        return retainFragment.mCache;
    }

    /** Opens the disk cache (again, after close). */
    public synchronized void initDiskCache()
    {
        mParams.diskCacheDir.mkdirs();
        mDiskCacheOpen = true;
    }

    public void addBitmapToCache(String data, Bitmap bitmap)
    {
        if (data == null || bitmap == null)
        {
            return;
        }
        mMemoryCache.put(data, bitmap);
        synchronized (this)
        {
            File file = getDiskFile(data);
            // A key's file is written only once; an existing file is not overwritten.
            if (file == null || file.exists())
            {
                return;
            }
            OutputStream out = null;
            try
            {
                out = new FileOutputStream(file);
                bitmap.compress(mParams.compressFormat, mParams.compressQuality, out);
            }
            catch (IOException e)
            {
                // A file that could not be opened for writing is removed so that no partial entry
                // stays behind.
                file.delete();
            }
            finally
            {
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String data)
    {
        return mMemoryCache.get(data);
    }

    public synchronized Bitmap getBitmapFromDiskCache(String data)
    {
        File file = getDiskFile(data);
        if (file == null || !file.exists())
        {
            return null;
        }
        // If decoding fails, null is returned and nothing is added to memory.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null)
        {
            mMemoryCache.put(data, bitmap);
        }
        return bitmap;
    }

    /** Trims the disk cache to its size limit, dropping the oldest files first. */
    public synchronized void flush()
    {
        File[] files = mParams.diskCacheDir.listFiles();
        // A closed cache or a missing folder leaves the files untouched.
        if (!mDiskCacheOpen || files == null)
        {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b)
            {
                // Newest first. The running total includes every file, so once it passes the
                // limit, every later (older) file is deleted: with sizes 6, 3, 4 and 1 MB, the
                // totals are 6, 9, 13 and 14, so the last two files go.
                return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
            }
        });
        long size = 0;
        for (File file : files)
        {
            size += file.length();
            if (size > DISK_CACHE_SIZE)
            {
                file.delete();
            }
        }
    }

    /** Flushes and closes the disk cache; the memory cache stays for the retained instance. */
    public synchronized void close()
    {
        flush();
        mDiskCacheOpen = false;
    }

    private File getDiskFile(String data)
    {
        // Example: the key "abc" has hashCode 96354, which is 17862 in hex, and length 3, so its
        // file is "17862_3".
        return mDiskCacheOpen ? new File(mParams.diskCacheDir, Integer.toHexString(data.hashCode()) + "_" + data.length()) : null;
    }

    /** Holds a screen's cache across configuration changes. */
    public static class RetainFragment extends Fragment
    {
        private ImageCache mCache;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The fragment instance, and with it mCache, survives a configuration change.
            setRetainInstance(true);
        }
    }
}
