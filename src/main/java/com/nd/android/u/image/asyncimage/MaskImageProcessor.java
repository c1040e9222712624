/*
 * Decodes an image file into a downsampled bitmap and returns it clipped to a rounded rectangle of
 * a fixed output size, acting as an AsyncImageView.ImageProcessor. processImage passes the
 * configured width and hight (100×100 by default) to getBitmapFromPath. That method reads only the
 * bounds, lets getFitableWH pick inSampleSize, decodes, and hands the result to putRoundRectangle
 * with a 4-pixel corner radius. An OutOfMemoryError while decoding is caught and retried with a
 * larger sample size, while a null decode or an empty path yields null.
 */
package com.nd.android.u.image.asyncimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.u.image.asyncImageView.AsyncImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 处理带有遮罩的图片
 *
 */
public class MaskImageProcessor implements AsyncImageView.ImageProcessor
{
    private static final String TAG = "MaskImageProcessor";
    /**
     * Output bitmap size in pixels, also the bound used when choosing the sample size.
     */
    private int  width = 100;
    private int  hight = 100;

    public MaskImageProcessor()
    {
        super();
    }

    public MaskImageProcessor(int width, int hight)
    {
        super();
        this.width = width;
        this.hight = hight;
    }

    @Override
    public Bitmap processImage(String imagepath)
    {
        // The same width and hight serve both as the sampling bound and as the output size.
        return getBitmapFromPath(imagepath, width, hight);
    }

    /**
     * 通过图片路径生成位图
     * @param path
     * @param w
     * @param h
     * @return
     */
    public Bitmap getBitmapFromPath(String path, int w, int h) {
        // The w and h arguments only steer inSampleSize; the rounded output is always sized from
        // the fields width and hight.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, no pixels are loaded; only outWidth and outHeight are
            // filled in for getFitableWH.
            BitmapFactory.decodeFile(path, opts);
            getFitableWH(opts, w, h);
            opts.inJustDecodeBounds = false;
            // sampleSize = 1为不采样
            int count = 1;
            // The loop allows at most five decode attempts, ending early on success or a null
            // decode.
            boolean decodeOk = false;
            // 尝试解码五次
            while (count < 6 && !decodeOk) {
                count++;
                BitmapFactory.Options newOpt = getOptions(path);
                newOpt.inJustDecodeBounds = false;
                newOpt.inSampleSize = count;

                try {
                    // Decodes with opts, whose inSampleSize came from getFitableWH and rises by
                    // one after each OutOfMemoryError, e.g. 4, then 5, then 6.
                    Bitmap bmp = BitmapFactory.decodeFile(path, opts);
                    if (bmp == null) {
                        Log.e("processImage", "decodeFile null :" + path);
                        return bitmap;
                    }
                    // The decoded bitmap is stretched to width×hight whatever its aspect ratio.
                    return putRoundRectangle(width, hight, bmp, 4f);
                } catch (OutOfMemoryError e) {
                    Log.d(TAG, "OOM");
                    // 如果没有解码成功, 则增大采样率
                    opts.inSampleSize++;
                }
            }
        }
        return bitmap;
    }

    /**
     * 通过图片路径获取图片的option
     * @param path
     * @return
     */
    private BitmapFactory.Options getOptions(String path) {
        // Returns options carrying only the file's bounds, with no pixel data.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts;
    }

    /**
     * 抽样
     * @param opts
     * @param maxW
     * @param maxH
     * @return
     */
    public int[] getFitableWH(BitmapFactory.Options opts, int maxW, int maxH) {
        // Changes opts.inSampleSize only when the image exceeds the bound on its dominant side,
        // otherwise leaves it as it was; the array holds the size after sampling.
        int WH[] = new int[2];
        int picHeight = opts.outHeight;
        int picWidth = opts.outWidth;
        WH[1] = picHeight;
        WH[0] = picWidth;
        // Example with max 100x100: a 400x300 image gives rateW 4 and rateH 3, so inSampleSize is
        // 4 and WH is 100x75. A 50x300 image gives rateH 3 and rateW 0.5, so inSampleSize is 3
        // and WH is 16x100.
        float rateH = picHeight / (float) maxH;
        float rateW = picWidth / (float) maxW;
        // Ties go to the else branch: in that branch rateW is at least rateH, so when rateH
        // exceeds 1, ceil(rateW) is used. Example: a 300×300 image with a 100×100 bound gives
        // inSampleSize 3.
        if(rateH > rateW) {
            if (rateH > 1) {
                opts.inSampleSize = (int) Math.ceil(rateH);
                WH[0] = opts.outWidth / opts.inSampleSize;
                WH[1] = opts.outHeight / opts.inSampleSize;
            }
        } else {
            if (rateH > 1) {
                opts.inSampleSize = (int) Math.ceil(rateW);
                WH[0] = opts.outWidth / opts.inSampleSize;
                WH[1] = opts.outHeight / opts.inSampleSize;
            } else {
                if (rateW > 1) {
                    opts.inSampleSize = (int) Math.ceil(rateW);
                    WH[0] = opts.outWidth / opts.inSampleSize;
                    WH[1] = opts.outHeight / opts.inSampleSize;
                }
            }
        }
        return WH;
    }

    /**
     * 通过文件路径解析出Bitmap对象
     * @param path
     * @return Bitmap 对象
     */
    @SuppressWarnings("deprecation")
    private Bitmap getBitmapFromPath(String path,int size) {
        // Samples so that the larger side fits within size. Example: 1000 wide by 400 high with
        // size 200 gives widthRatio 5 and heightRatio 2, so inSampleSize is 5.
        Bitmap bm = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true; //true读取图片边框大小而不加载图片
        BitmapFactory.decodeFile(path, opts);
        int picHeight = opts.outHeight;
        int picWidth = opts.outWidth;
        Log.v(TAG, "picHeight:" + picHeight + " picWidth:" + picWidth);
        int heightRatio = (int) Math.ceil((float)opts.outHeight/(float)size);
        int widthRatio = (int) Math.ceil((float)opts.outWidth/(float)size);
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                opts.inSampleSize = heightRatio;
            } else {
                opts.inSampleSize = widthRatio;
            }
        }

        //   压缩图片
        opts.inJustDecodeBounds = false;
        File file = new File(path);
        BufferedInputStream bis = null;
        // create the buffer stream an open that buffer for marking
        try {
            bis = new BufferedInputStream(new FileInputStream(file),16*1024);
            // Marking with the largest limit lets the stream be reset to its start if the decoder
            // needs to reread it.
            bis.mark(Integer.MAX_VALUE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // the bitmap decode begins from buffer stream

        try {
            Bitmap bitmap = BitmapFactory.decodeStream(bis, null, opts);
            // The copy goes onto an RGB_565 bitmap sized from the original bounds, which has no
            // alpha channel; an OutOfMemoryError here returns null.
            bm= Bitmap.createBitmap(picHeight, picWidth, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bm);
            canvas.drawBitmap(bitmap, 0f, 0f, null);
            bitmap.recycle();
        } catch (OutOfMemoryError e) {
            Log.d("debug", "OOM");
            bm = null;
        }

        return bm;
    }

    /**
     * 将一个长方形的图片剪切为一个带圆角的长方形
     *
     * @param x              输出图片的宽
     * @param y              输出图片的高
     * @param image          要剪切的图片
     * @param outerRadiusRat 圆角的弧度，单位：像素(pixel)
     * @return 一个圆角长方形的图片
     */
    public static Bitmap putRoundRectangle(int x, int y, Bitmap image, float outerRadiusRat) {
        // 圆角图片的范围
        Drawable imageDrawable = new BitmapDrawable(image);
        // 新建一个新的输出图片
        Bitmap output = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        // ARGB_8888 keeps an alpha channel, so the corners outside the rounded rectangle stay
        // transparent. The red fill only marks coverage, because SRC_IN keeps the image's colours
        // wherever this mask is opaque.
        Canvas canvas = new Canvas(output);

        // 新建一个矩形
        RectF outerRect = new RectF(0, 0, x, y);

        // 产生一个红色的圆角矩形
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawRoundRect(outerRect, outerRadiusRat, outerRadiusRat, paint);

        // 将源图片绘制到这个圆角矩形上
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        imageDrawable.setBounds(0, 0, x, y);
        // The image is drawn into an offscreen layer, and the paint's SRC_IN mode is applied when
        // the layer is composited, so only pixels inside the rounded mask survive.
        canvas.saveLayer(outerRect, paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        imageDrawable.draw(canvas);
        // restore is the step that composites the layer onto the mask; without it the output would
        // keep only the red rounded rectangle.
        canvas.restore();

        return output;
    }
}
