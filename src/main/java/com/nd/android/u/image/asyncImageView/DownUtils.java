/*
 * Builds a shared storage root under external storage for downloaded images, maps image URLs to
 * file names inside it, and keeps a ".cfg" side file next to a download that holds a
 * modification-date string. FILE_ROOT is static mutable state written by setFileRoot,
 * setAdImageRoot or setDownloadRoot. getImagePathByURL and isImageExist only prefix it, so a
 * setter must run first or paths stay relative to "". getExecutor lazily builds one shared thread
 * pool for callers to submit work to.
 */
package com.nd.android.u.image.asyncImageView;

import android.os.Environment;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.util.ComfunHelp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownUtils {

	private static final int	MIN_THREAD_COUNT	= 1;
	private static final int	MAX_THREAD_COUNT	= 50;
	private static final int	MAX_MSGQUEUE_COUNT	= 10;
	public final static String SUBDIR = "portrait";

	public static ThreadPoolExecutor	mThreadPoolExecutor	= null;

	/**
	 * The pool keeps one core thread and adds threads, up to 50, only once the 10-slot queue is
	 * full; extra threads exit after 60 idle seconds, and when both are full the oldest queued
	 * task is dropped without notice.
	 */
	public static ThreadPoolExecutor getExecutor() {
		if (mThreadPoolExecutor == null) {
			// 创建线程池对象线程池初始线程数
			mThreadPoolExecutor = new ThreadPoolExecutor(MIN_THREAD_COUNT, MAX_THREAD_COUNT, 60L, TimeUnit.SECONDS,
			        new ArrayBlockingQueue<Runnable>(MAX_MSGQUEUE_COUNT),
			        new ThreadPoolExecutor.DiscardOldestPolicy());
		}
		return mThreadPoolExecutor;
	}

	/**
	 * Ends with a separator when set by setFileRoot or setAdImageRoot; setDownloadRoot stores its
	 * argument unchanged, so that caller must supply the trailing separator.
	 */
	public static String	FILE_ROOT		= "";

	public static void setFileRoot(String fileRoot) {
		StringBuilder sbpath = new StringBuilder();
		// The status code from getFileRootPath is discarded, so when storage is not mounted
		// FILE_ROOT keeps its previous value.
		DownUtils.getFileRootPath(Configuration.PATH, SUBDIR, fileRoot, sbpath);
	}

	public static void setAdImageRoot(String fileRoot) {
		StringBuilder sb = new StringBuilder();
		// Unlike setFileRoot, this skips the mount check and the portrait level, and mkdirs
		// creates every missing parent in one call.
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		sb.append(sdPath).append(Configuration.separatorChar).append(Configuration.PATH).append(Configuration.separatorChar)
		        .append(fileRoot).append(Configuration.separatorChar);

		File file = new File(sb.toString());
		if (!file.exists()) {
			file.mkdirs();
		}

		FILE_ROOT = sb.toString();
	}

	public static void setDownloadRoot(String fileRoot) {
		FILE_ROOT = fileRoot;
	}

	private static int getFileRootPath(String dir, String subdir, String thirddir, StringBuilder sbPath) {
		// Returns 0 on success, or the sdcard_not_found resource id when storage is not mounted or
		// any step throws; FILE_ROOT changes only after all three levels are built.
		int ireturn = R.string.sdcard_not_found;
		String sdcardpath;
		try {
			sbPath.delete(0, sbPath.length());
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				sdcardpath = Environment.getExternalStorageDirectory().getAbsolutePath();
				sbPath.append(sdcardpath).append(Configuration.separatorChar).append(dir);
				File noteDir = new File(sbPath.toString());
				if (!noteDir.exists()) {
					// Each level is made with mkdir, which creates one directory only, so the
					// parent must exist first.
					noteDir.mkdir();
				}

				sbPath.append(Configuration.separatorChar).append(subdir);
				noteDir = new File(sbPath.toString());
				if (!noteDir.exists()) {
					noteDir.mkdir();
					// The .nomedia marker is written only when the subdir level is newly created,
					// not on later runs.
					createNomedia(sbPath);
				}

				sbPath.append(Configuration.separatorChar).append(thirddir);
				sbPath.append(Configuration.separatorChar);
				noteDir = new File(sbPath.toString());
				if (!noteDir.exists()) {
					noteDir.mkdir();
				}

				FILE_ROOT = sbPath.toString();
				ireturn = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ireturn;
	}

	// 在目录下创建.nomedia文件
	private static void createNomedia(StringBuilder sbPath) {
		// Creation failures are only logged; Android's media scanner skips directories that
		// contain a .nomedia file.
		String path = sbPath.toString() + Configuration.separatorChar + ".nomedia";
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getImagePathByURL(String url, boolean bCheckTempPath) {
		// Plain concatenation, so FILE_ROOT must already end with a separator.
		String imagePath = FILE_ROOT + getImageNameByURL(url, bCheckTempPath);
		if(imagePath == null || imagePath.equals("")){
			Log.e("getImagePathByURL", "getImagePathByURL = NULL");
		}
		return imagePath;
	}
	
	public static boolean isImageExist(String url){
		boolean bRet = false;
		// Passing false keeps the URL's extension exactly as getImageNameByURL extracts it.
		File file = new File(DownUtils.getImagePathByURL(url, false));
		if (file.exists()) {
			bRet = true;
		} 
		return bRet;
	}

	public static String getImageNameByURL(String url, boolean bCheckTempPath) {

		String name;

		int indexGroup = url.indexOf("&sid");
		if (indexGroup != -1) {
			String s = url.subSequence(0, indexGroup).toString();
			name = ComfunHelp.Md5Digest(s, false) + ".jpg";
		} else {
			String regex = "^*.(jpg|jpeg|bmp|png)$";

			if (Utils.checkRegex(regex, url)) {
				// The extension runs from the last "." to the end; with bCheckTempPath true, a
				// form such as ".png?v=2" contains '?' and becomes "", leaving the digest alone.
				String form = url.substring(url.lastIndexOf("."), url.length());
				boolean bOK = false;
				if (bCheckTempPath) {
					if (form.indexOf(String.valueOf('*')) == -1 && form.indexOf(String.valueOf('?')) == -1
							&& form.indexOf(String.valueOf('\\')) == -1 && form.indexOf(String.valueOf('/')) == -1
							&& form.indexOf(String.valueOf('<')) == -1 && form.indexOf(String.valueOf('>')) == -1) {
						bOK = true;
					}
				}
				if (bCheckTempPath && !bOK) {
					form = "";
				}
				name = ComfunHelp.Md5Digest(url, false) + form;

			} else {
				// URLs rejected by Utils.checkRegex always get ".jpg".
				name = ComfunHelp.Md5Digest(url, false) + ".jpg";
			}
		}
		// Names longer than 256 characters are cut to their first 255.
		if (name.length() > 256) {
			name = name.substring(0, 255);
		}
		return name;
	}

	// 读取.cfg配置文件中保存的修改时间
	public static String getModDate(File tmpFile) {
		// Reads at most 64 bytes of "<tmpFile>.cfg" in one read with the default charset; returns
		// null when the file is missing or anything throws, including an empty file, where read
		// gives -1 and the String constructor fails.
		String sModDate = null;
		FileInputStream inputStream = null;
		try {
			String sCfgFile = tmpFile.getPath() + ".cfg";
			File cfgFile = new File(sCfgFile);
			if (cfgFile.exists()) {
				inputStream = new FileInputStream(cfgFile);
				byte[] buf = new byte[64];
				int bytesRead = inputStream.read(buf);
				sModDate = new String(buf, 0, bytesRead);
			}
		} catch (Exception ex) {
			Log.e("getModDate", ex.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
					Log.e("getModDate", ex.toString());
				}
			}
		}

		return sModDate;
	}

	// 获取数据总长度
	protected static int getTotalLength(String sContent) {
		int nTotal = 0;
		// Parses the digits after the first '/', e.g. "0-99/2048" gives 2048; with no '/' the
		// index is -1 and the whole string is parsed, and non-digits throw NumberFormatException.
		int nIndex = sContent.indexOf('/');
		sContent = sContent.substring(nIndex + 1);
		nTotal = Integer.parseInt(sContent, 10);
		return nTotal;
	}

	/**
	 * Does nothing when no .cfg exists, and throws if deletion fails so the caller can stop.
	 */
	public static void delCfgFile(File tmpFile) throws Exception {
		String sCfgFile = tmpFile.getPath() + ".cfg";
		File cfgFile = new File(sCfgFile);
		if (cfgFile.exists()) {
			boolean bRet = cfgFile.delete();
			if (!bRet) {
				Log.e("delCfgFile", "删除文件失败：" + sCfgFile);
				throw new Exception("删除配置文件失败");
			}
		}
	}

	/**
	 * Overwrites "<tmpFile>.cfg" with sModDate in the default charset, only logging errors;
	 * getModDate reads back at most 64 bytes, so longer values return truncated.
	 */
	public static void setModDate(File tmpFile, String sModDate) {
		FileOutputStream outputStream = null;
		try {
			String sCfgFile = tmpFile.getPath() + ".cfg";
			File cfgFile = new File(sCfgFile);
			if (!cfgFile.exists()) {
				cfgFile.createNewFile();
			}

			outputStream = new FileOutputStream(cfgFile);
			outputStream.write(sModDate.getBytes());
		} catch (Exception ex) {
			Log.e("setModDate", ex.toString());
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ex) {
					Log.e("setModDate", ex.toString());
				}
			}
		}
	}
}
