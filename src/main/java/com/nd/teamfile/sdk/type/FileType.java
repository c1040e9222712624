package com.nd.teamfile.sdk.type;

import android.content.Intent;
import android.net.Uri;

import com.nd.teamfile.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * The kind of a file, told by its name's extension: the MIME type a viewer is asked to open it
 * with, and its icon.
 */
public class FileType {
	private static final HashMap<String, String> MIME = new HashMap<String, String>();
	private static final HashMap<String, Integer> ICON = new HashMap<String, Integer>();

	static {
		put(R.drawable.large_word_type_icon, "application/msword", "doc", "docx", "wps");
		put(R.drawable.large_excel_type_icon, "application/vnd.ms-excel", "xls", "xlsx", "et");
		put(R.drawable.large_ppt_type_icon, "application/vnd.ms-powerpoint", "ppt", "pptx", "dps");
		put(R.drawable.large_pdf_type_icon, "application/pdf", "pdf");
		put(R.drawable.large_txt_type_icon, "text/plain", "txt", "log", "ini", "xml", "java", "c", "h");
		put(R.drawable.large_music_type_icon, "audio/*", "mp3", "wav", "amr", "wma", "ogg", "m4a", "aac", "mid");
		put(R.drawable.large_photo_type_icon, "image/*", "jpg", "jpeg", "png", "gif", "bmp");
		put(R.drawable.large_zip_type_icon, "application/zip", "zip", "rar", "7z", "gz", "tar", "jar");
		put(R.drawable.large_app_type_icon, "application/vnd.android.package-archive", "apk");
		put(R.drawable.large_file_type_icon, "video/*", "mp4", "3gp", "avi", "rmvb", "mkv", "wmv", "flv");
		put(R.drawable.large_file_type_icon, "text/html", "htm", "html");
	}

	private static void put(int icon, String mime, String... extensions) {
		for (String ext : extensions) {
			MIME.put(ext, mime);
			ICON.put(ext, icon);
		}
	}

	private File file;
	private String extension;

	public FileType(File file) {
		this(file.getName());
		this.file = file;
	}

	public FileType(String fileName) {
		int dot = fileName.lastIndexOf('.');
		extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
	}

	/** An intent that views the file, or null when its kind is unknown. */
	public Intent getIntent() {
		String mime = MIME.get(extension);
		if (mime == null || file == null) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(file), mime);
		return intent;
	}

	public int getLargeSourceId() {
		Integer icon = ICON.get(extension);
		return icon == null ? R.drawable.large_unknown_type_icon : icon;
	}
}
