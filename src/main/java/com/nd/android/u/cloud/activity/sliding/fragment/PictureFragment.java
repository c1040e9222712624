/*
 * Shows one Image in an AsyncImageView for a paged picture view. newInstance puts the Image in the
 * arguments, onCreate reads it back, onCreateView finds the image view, and onActivityCreated
 * calls loadPic. loadPic sets a mask processor and uses the locally stored 160 portrait (or a
 * default drawable) as the placeholder. It then points the view at the 480 URL with the session id
 * appended. onDestroy clears the view's drawable.
 */
package com.nd.android.u.cloud.activity.sliding.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.image.asyncImageView.AsyncImageView;
import com.nd.android.u.image.asyncImageView.DownImageTask;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.image.asyncimage.MaskLargeImageProcessor;
import com.nd.android.u.oap.zxedu.R;

import java.io.File;
import java.lang.ref.SoftReference;

public class PictureFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	private String imgPath;
	private Image mPhoto;
	/**
	 * Soft reference lets the decoded 480 bitmap be reclaimed under memory pressure; getBitmap
	 * decodes it again when the reference is empty.
	 */
	private SoftReference<Bitmap> mBitmap;
	private AsyncImageView mImageView;

	/**
	 * Factory method to generate a new instance of the fragment given an image.
	 * 
	 * @return A new instance of PictureFragment with the image in its arguments
	 */
	public static PictureFragment newInstance(Image image) {
		final PictureFragment f = new PictureFragment();

		final Bundle args = new Bundle();
		args.putSerializable(IMAGE_DATA_EXTRA, image);
		f.setArguments(args);

		return f;
	}

	/**
	 * Empty constructor, required as per Fragment docs
	 */
	public PictureFragment() {
	}

	/**
	 * Reads the image from the arguments, use the convenience factory
	 * method {@link PictureFragment#newInstance(Image)} to create this
	 * fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mPhoto stays null when the fragment has no arguments; newInstance always supplies them.
		mPhoto = getArguments() == null ? null : (Image) getArguments().getSerializable(IMAGE_DATA_EXTRA);
	}

	private AsyncImageView.ImageProcessor mImageProcessor = new MaskLargeImageProcessor();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (AsyncImageView) v.findViewById(com.nd.weibo.R.id.image);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadPic();
	}

	private void loadPic() {
		mImageView.setImageProcessor(mImageProcessor);
		// imgPath must be set before getBitmap runs, because getBitmap builds its File from it.
		imgPath = DownUtils.getImagePathByURL(mPhoto.getUrl_480(), false);
		// Decodes the locally stored 480 image, if that file exists, into the soft-reference
		// field.
		getBitmap();
		mImageView.setDefaultImageBitmap(getDefaultImage(mPhoto.getUrl_160()));
		mImageView.setUrl(DownImageTask.appendSid2Url(GlobalVariable.getInstance().getSysconfiguration().getSessionId(), mPhoto.getUrl_480()));
	}

	private Bitmap getBitmap() {
		// Decodes only when nothing is cached or the soft reference was cleared. If the file is
		// missing, mBitmap keeps its old value and may stay null.
		if (mBitmap == null || mBitmap.get() == null) {
			Bitmap temp;
			File f = new File(imgPath);
			if (f.exists()) {
				temp = BitmapFactory.decodeFile(imgPath);
				mBitmap = new SoftReference<Bitmap>(temp);
			}
		}
		return mBitmap == null ? null : mBitmap.get();
	}
	
	public Bitmap getDefaultImage(String mUrl) {
		String mBitmapFile;
		// This local variable hides the mBitmap field; the soft-reference cache is not touched
		// here.
		Bitmap mBitmap;
		// The path is the external storage root, then "/", Configuration.PATH, "/portrait/160/",
		// then the file name derived from the 160 URL.
		String rootUrl = Environment.getExternalStorageDirectory() + "/"
				+ Configuration.PATH + "/portrait/160/";
		String imagePath = rootUrl
				+ DownUtils.getImageNameByURL(mUrl, false);
		if (imagePath != null && !imagePath.equals("")) {
			File file = new File(imagePath.toString());
			// A missing file, a failed decode (null) or an exception all fall back to the
			// card_album_default drawable.
			if (file.exists()) {
				try {
					mBitmapFile = imagePath;
					mBitmap = BitmapFactory.decodeFile(mBitmapFile);
					if (mBitmap == null)
						mBitmap = drawableToBitmap(R.drawable.card_album_default);
				} catch (Exception e) {
					e.printStackTrace();
					System.gc();
					mBitmap = drawableToBitmap(R.drawable.card_album_default);
				}
			} else
				mBitmap = drawableToBitmap(R.drawable.card_album_default);
		} else {
			Log.e("getImagePathByURL", "getImagePathByURL = NULL");
			mBitmap = drawableToBitmap(R.drawable.card_album_default);
		}
		return mBitmap;
	}
	
	public Bitmap drawableToBitmap(int id) {
		Bitmap bitmap = null;
		try {
			// Needs an attached activity for its resources. Returns null if decoding throws a
			// RuntimeException.
			bitmap = BitmapFactory.decodeResource(getActivity().getResources(),id);
		} catch (RuntimeException e) {
			System.gc();
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mImageView != null) {
			// Drops the view's reference to its drawable when the fragment is destroyed.
			mImageView.setImageDrawable(null);
		}
	}
}
