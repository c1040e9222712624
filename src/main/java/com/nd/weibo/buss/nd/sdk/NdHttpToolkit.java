/*
 * Sends requests to one endpoint URL with session and app fields attached, on top of the shared
 * HTTP helper. Form posts go through httpPost, which appends the sid, uid, app fields and output
 * format, plus the URL's mod and code values when it has both, and posts UTF-8 form data. Uploads
 * build a multipart body instead: images are decoded at a reduced sample size, turned upright from
 * their EXIF orientation and re-encoded as JPEG, while attachments go as raw bytes. Each call
 * returns the status from DoPost, and callers then read the body with getResponse.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.http.HttpToolkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class NdHttpToolkit extends HttpToolkit {

	/**
	 * mContext supplies the sid and uid for each form post, and mUrl is parsed again on each call
	 * for its mod and code query values.
	 */
	private Context mContext;
	private String mUrl;

	public NdHttpToolkit(Context context, String strUrl) {
		super(context, strUrl);

		mContext = context;
		mUrl = strUrl;
	}

	/*
	 * Http post
	 */
	public int httpPost(List<NameValuePair> params) throws IllegalStateException, UnsupportedEncodingException, IOException {
		// Fields are appended to the caller's list in place, so pass a fresh list to each call.
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}

		params.add(new BasicNameValuePair("__API__[sid]",  GlobalSetting.getSid(mContext)));
		params.add(new BasicNameValuePair("__API__[uid]",  String.valueOf(GlobalSetting.getUid(mContext))));
		params.add(new BasicNameValuePair("__API__[app_key]",  "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("__API__[app_secret]",  "YOUR_APP_SECRET"));
		params.add(new BasicNameValuePair("__API__[output]",  "json"));

		// mod and code go into the body only when the URL has both; if it has just one of them,
		// neither is sent.
		Uri uri = Uri.parse(mUrl);

		String mod = uri.getQueryParameter("mod");
		String code = uri.getQueryParameter("code");

		if (mod != null && code != null) {
			params.add(new BasicNameValuePair("mod", mod));
			params.add(new BasicNameValuePair("code", code));
		}

		// The returned int is the status from DoPost; callers compare it with HTTP_SUCCESS and
		// HTTP_ERROR and only then read the body.
		return super.DoPost(new UrlEncodedFormEntity(params, "UTF-8"));
	}

	/*
	 * Http post
	 */
	public int httpPost() throws IllegalStateException, UnsupportedEncodingException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		return httpPost(params);
	}

	/*
	 * Upload images
	 */
	public int httpUploadImage(Context context, File imgFile) throws IllegalStateException,
			IOException {
		// The part keeps the original file name even though its bytes are now the re-encoded JPEG.
		return httpUploadFile(context, "pic", compressAndRotate(imgFile));
	}

	/*
	 * Upload attaches
	 */
	public int httpUploadAttach(Context context, File attFile) throws IllegalStateException, IOException {
		return httpUploadFile(context, "topic", transferFromFile(attFile));
	}

	/*
	 * Upload file
	 */
	private int httpUploadFile(Context context, String paramName,  ByteArrayBody file)	throws IllegalStateException, IOException {
		// Sends the same session and app fields as httpPost, but not the URL's mod and code. The
		// file part goes under paramName ("pic" or "topic"). A file that could not be read or
		// decoded fails the upload as an IOException.
		if (file == null)
			throw new IOException("file unreadable");
		// A null boundary lets the library generate one; the UTF-8 charset applies to the text
		// parts.
		MultipartEntity multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));

		multiPartEntity.addPart("__API__[sid]", new StringBody(GlobalSetting.getSid(context)));
		multiPartEntity.addPart("__API__[uid]", new StringBody(String.valueOf(GlobalSetting.getUid(context))));
		multiPartEntity.addPart("__API__[app_key]", new StringBody("YOUR_APP_KEY"));
		multiPartEntity.addPart("__API__[app_secret]", new StringBody("YOUR_APP_SECRET"));
		multiPartEntity.addPart("__API__[output]", new StringBody("json"));
		multiPartEntity.addPart(paramName,  file);

		return DoPost(multiPartEntity);
	}

	/**
	 * Reads the whole file into memory under the file's own name; any IOException, including a
	 * missing file, is printed and becomes a null return.
	 */
	private ByteArrayBody	transferFromFile(final File attFile) {
		try {
			final FileInputStream	inputStream = new FileInputStream(attFile);
			final ByteArrayOutputStream outStream = new ByteArrayOutputStream(inputStream.available());

			// available() only sizes the buffer, because the loop reads until -1; the minimum of 1
			// matters because a zero-length buffer makes read return 0 forever instead of -1.
			byte[] buffer = new byte[Math.max(inputStream.available(), 1)];

			int len = 0;

			while ((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}

			inputStream.close();
			outStream.close();

			final ByteArrayBody	fileBody = new ByteArrayBody(outStream.toByteArray(), attFile.getName());

			return fileBody;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns null when the file does not exist or cannot be decoded. Otherwise the image is downscaled first, rotated
	 * to its EXIF orientation, and re-encoded as JPEG at quality 90.
	 */
	private ByteArrayBody compressAndRotate(File imgFile) {
		ByteArrayOutputStream stream = null;
		ByteArrayBody file;

		if(!imgFile.exists()){
			file=null;
		} else {
			int maxWidth = 1280; // 最大1280
			int maxHeight = 720; // 最大720
			// The bounds steer the sample size but are not hard caps: a 4000x3000 photo gets
			// sample size 4 and decodes to 1000x750, taller than 720.
			Bitmap	largeBitmap = decodeSampledBitmapFromFile(imgFile.getPath(), maxWidth, maxHeight);		// 压缩图片
			if (largeBitmap == null) {
				return null;
			}
			int degreenum = getDegree(imgFile.getPath());// 图片旋转角度
			Log.d("MainActivity", "degree:" + degreenum);
			// getDegree yields only 0, 90, 180 or 270, so zero means no rotation is needed.
			if (degreenum > 0)
			{
				largeBitmap = rotateBitmap(largeBitmap, degreenum);
			}

			stream = new ByteArrayOutputStream();

			largeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			// The bitmap is freed once its JPEG bytes are in the stream and is not used again.
			largeBitmap.recycle();

			// 压缩上传
			file = new ByteArrayBody(stream.toByteArray(), imgFile.getName());

			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return file;
	}

	// 解析图片
	public static Bitmap decodeSampledBitmapFromFile(String pathName,
			int maxWidth, int maxHeight) {
		// The bounds-only pass fills outWidth and outHeight without allocating pixels; the second
		// pass decodes at the computed sample size and returns null if the file cannot be decoded.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		options.inSampleSize = calculateInSampleSize(options, maxWidth,
				maxHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int maxWidth, int maxHeight) {
		// Starts from the shorter side divided by its bound, then raises the factor until the
		// pixel count is at most twice maxWidth*maxHeight; for example, a 3000-wide, 4000-high
		// image under 1280x720 gives round(2.34)=2, and 12,000,000/4 exceeds 1,843,200, so the
		// result is 3.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > maxHeight || width > maxWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) maxHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) maxWidth);
			}

			final float totalPixels = width * height;
			final float totalReqPixelsCap = maxWidth * maxHeight * 2;

			// A very wide image can round to 0, but float division by 0 gives Infinity, so the
			// loop lifts it to at least 1: 2000x300 gives round(300/720)=0 and then 1.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	private Bitmap rotateBitmap(Bitmap bitmap, int degreenum) {
		// On success the source is recycled, so callers must use the returned bitmap; on
		// OutOfMemoryError the source comes back unrotated and the upload goes on that way.
		if (degreenum != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degreenum);
			try {
				Bitmap bm1 = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				bitmap.recycle();
				bitmap = bm1;
			} catch (java.lang.OutOfMemoryError e) {
			}
		}
		return bitmap;
	}

	// 获取照片信息
	private int getDegree(String path) {
		int orientation = 0;
		int degreenum = 0;

		try {
			// Any failure reading EXIF leaves orientation 0, and every orientation other than the
			// three rotations, mirrored ones included, maps to 0 degrees.
			ExifInterface exifInterface = new ExifInterface(path);

			orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		} catch (Exception e) {
		}

		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degreenum = 90;
			break;

		case ExifInterface.ORIENTATION_ROTATE_180:
			degreenum = 180;
			break;

		case ExifInterface.ORIENTATION_ROTATE_270:
			degreenum = 270;
			break;

		default:
			break;
		}

		return degreenum;
	}

}
