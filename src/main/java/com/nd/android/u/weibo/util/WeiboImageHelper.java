/*
 * Builds configured ImageFetcher instances for two kinds of picture, thumbnails and avatars, each
 * backed by its own ImageCache. Both factory methods follow the same order: they set up the cache
 * parameters, construct the fetcher with a pixel size, attach the cache through the given
 * FragmentManager, and then set fade-in, rounding and corner radius. The thumbnail fetcher gets
 * its size from screen density and shows a loading drawable, while the avatar fetcher reads its
 * size from a dimension resource and sets no loading image.
 */
package com.nd.android.u.weibo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nd.android.u.oap.zxedu.R;

public class WeiboImageHelper
{
    /**
     * Thumbnails and avatars are given different cache directories and different tags, so the two
     * caches are kept apart.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private static final String IMAGE_CACHE_TAG = "thumbs_cache_tag";
    private static final String AVATAR_CACHE_DIR = "avatars";
    private static final String AVATAR_CACHE_TAG = "avatar_cache_tag";
    
    /**
     * 创建微 缩略图片拉取类
     * 
     * @param context
     * @param fm
     * @return
     */
    public static ImageFetcher createWeiboThumbnailFetcher(Context context, FragmentManager fm)
    {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, IMAGE_CACHE_DIR);

        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
                                                   // app memory

        cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
        
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        wm.getDefaultDisplay().getMetrics(dm);
        
        // Converts 144 dp to pixels using screen density, truncated toward zero; for example,
        // density 1.5 gives 216 and density 2.0 gives 288.
        int maxPicSize = (int) (144 *dm.density); 
        
        ImageFetcher weiboThumbnailFetcher = new ImageFetcher(context, maxPicSize);
        weiboThumbnailFetcher.addImageCache(fm, cacheParams, IMAGE_CACHE_TAG);
        weiboThumbnailFetcher.setImageFadeIn(false);
        weiboThumbnailFetcher.setLoadingImage(R.drawable.default_img);
        weiboThumbnailFetcher.setRounded(true);
        weiboThumbnailFetcher.setRoundRadius(context.getResources().getDimensionPixelSize(R.dimen.image_round_radius));
        return weiboThumbnailFetcher;
    }

    public static ImageFetcher createWeiboAvatarFetcher(Context context, FragmentManager fm)
    {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, AVATAR_CACHE_DIR);

        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
                                                   // app memory

        cacheParams.compressFormat = Bitmap.CompressFormat.PNG;

        // Unlike the thumbnail size, the avatar size is a pixel value read directly from a
        // dimension resource in a different R class, with no density calculation here.
        ImageFetcher weiboThumbnailFetcher = new ImageFetcher(context, context.getResources().getDimensionPixelSize(
                com.nd.weibo.R.dimen.FaceImgtSize));
        weiboThumbnailFetcher.addImageCache(fm, cacheParams, AVATAR_CACHE_TAG);
        weiboThumbnailFetcher.setImageFadeIn(false);
        weiboThumbnailFetcher.setRounded(true);
        weiboThumbnailFetcher.setRoundRadius(context.getResources().getDimensionPixelSize(R.dimen.avatar_round_radius));
        return weiboThumbnailFetcher;
    }

}
