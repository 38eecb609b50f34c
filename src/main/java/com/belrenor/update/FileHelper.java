/*
 * Maps a file to the MIME type that an intent should use to open it.
 */
package com.belrenor.update;

import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 文件类型帮助类
 */
public class FileHelper {

	/**
	 * The MIME type for the file's extension, so that an .apk opens the package installer;
	 * a file whose type is unknown gets every viewer.
	 */
	public static String getMIMEType(File file) {
		String name = file.getName();
		// lastIndexOf gives -1 when there is no dot, so the whole name becomes the extension:
		// "readme" is looked up as readme, and "a.APK" as apk.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		// The APK type is supplied by hand only when MimeTypeMap does not know the extension.
		if (type == null && "apk".equals(ext)) {
			type = "application/vnd.android.package-archive";
		}
		return type == null ? "*/*" : type;
	}
}
