/*
 * A static logger whose output depends on logLevel. At 0 it writes to logcat, at 1 or 2 it appends
 * a timestamp, the caller's simple class name and the message to log.txt in the external storage
 * root, and at any other value it drops the message. The static initializer opens the append
 * stream once, and only if external storage is mounted. If opening fails, logStream stays null and
 * file-mode calls just print "file is null" to logcat.
 */
package com.aldator.timiclient.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {

	/**
	 * With the value 3, every log call falls into the default branch and produces no output.
	 */
	private static int logLevel = 3; // 0 输出到logcat 1、2 写入文件 其他不输出
	private static String logDir;
	private static File logFile;
	private static FileOutputStream logStream;
	static private String dateFormat = "yyyy-MM-dd HH:mm:ss";

	static {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			logDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "";
			File logeDirFile = new File(logDir);
			if (!logeDirFile.exists()) {
				logeDirFile.mkdirs();
			}

			logFile = new File(new File(logDir), "log.txt");
			Log.i("", logDir);
			try {
				// The true flag opens the file in append mode, so entries from earlier runs are
				// kept.
				logStream = new FileOutputStream(logFile, true);
			} catch (FileNotFoundException e) {
			}
		}
	}

	public static void log(String s) {
		// Null or empty messages are dropped here, but the two-argument overload does not check
		// for them.
		if (!TextUtils.isEmpty(s)) {
			log(LogUtils.class, s);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static void log(Class cls, String s) {
		switch (logLevel) {
		case 0:
			Log.i(cls.getSimpleName(), s);
			break;
		case 1:
		case 2:
			Date date = new Date();
			String time = new SimpleDateFormat(dateFormat).format(date);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (logStream != null) {
					try {
						logStream.write(time.getBytes());
						// In file mode a null class gives an empty tag.
						String tag = cls != null ? cls.getSimpleName() : "";
						// Each entry takes two CRLF-terminated lines: the timestamp, four spaces
						// and the tag, then the message.
						logStream.write(("    " + tag + "\r\n").getBytes());
						logStream.write(s.getBytes());
						logStream.write("\r\n".getBytes());
						// Flushing after each entry puts it in the file right away instead of
						// leaving it in a buffer.
						logStream.flush();
					} catch (IOException e) {
					}
				} else {
					Log.i("", "file is null");
				}
			}

			break;
		default:
			break;
		}

	}

}
