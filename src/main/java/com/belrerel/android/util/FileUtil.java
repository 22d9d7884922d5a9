/*
 * Creates folders on demand and returns them as File objects, splits file names from extensions,
 * and formats byte counts as readable sizes.
 */
package com.belrerel.android.util;

import java.io.File;

public class FileUtil {

	/**
	 * Declared as double so the divisions in convertFileSizeToString are floating-point before the
	 * int cast truncates them.
	 */
	public static final double KILOBYTES = 1024;
	public static final double MEGABYTES = (1024 * 1024);
	public static final double GIGABYTES = (1024 * 1024 * 1024);

	public static final File getParentFolder(String filepath) {
		File file = new File(filepath);
		if (!file.exists()) {
			// mkdirs also creates any missing parent folders; its result is not checked.
			file.mkdirs();
		}
		return file;
	}

	public static final File getFolder(String parentFilePath, String folderName) {
		return getFolder(new File(parentFilePath), folderName);
	}

	public static final File getFolder(File parentFile, String folderName) {
		File file = new File(parentFile, folderName);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static final File getDirectory(File path, String folderName) {
		File hl7Path = new File(path, folderName);
		if (!hl7Path.exists()) {
			hl7Path.mkdirs();
		}		
		return hl7Path;
	}

	public static final String getFileName(String filePath) {
		// Splits on backslash, e.g. "C:\rec\a.wav" gives "a.wav", then the extension "wav" is cut
		// to leave "a".
		String[] directories = filePath.split("\\\\");
		String file = directories[directories.length - 1];
		if (file.lastIndexOf(".") > -1) {
			file = file.substring(0, file.lastIndexOf("." + getExtension(filePath)));
		}
		return file;
	}

	public static String getExtension(String fileName) {
		// The extension is the text after the last dot, e.g. "a.tar.gz" gives "gz"; a name with no
		// dot gives "".
		String[] tmp = fileName.split("[.]");
		if (tmp.length > 1) {
			return tmp[tmp.length - 1];
		}
		return "";
	}

	public static final File getHL7Folder(String path) {
		File hl7Path = new File(path);
		if (!hl7Path.exists()) {
			hl7Path.mkdirs();
		}		
		return hl7Path;
	}

	public static final String convertFileSizeToString(long byteSize) {
		String converted = "";

		// Picks the largest unit not above the size and truncates, e.g. 1572864 bytes is 1.5 MB
		// and prints "1 MB"; 1023 prints "1023 Bytes".
		if (byteSize >= GIGABYTES) {
			converted = new StringBuilder().append((int) (byteSize / GIGABYTES)).append(" GB").toString();
		} else if (byteSize >= MEGABYTES) {
			converted = new StringBuilder().append((int) (byteSize / MEGABYTES)).append(" MB").toString();
		} else if (byteSize >= KILOBYTES) {
			converted = new StringBuilder().append((int) (byteSize / KILOBYTES)).append(" KB").toString();
		} else {
			converted = new StringBuilder().append(byteSize).append(" Bytes").toString();
		}

		return converted;
	}
}
