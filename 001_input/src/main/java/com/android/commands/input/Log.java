/*
 * Sends tagged log messages to Android logcat, to a timestamped text file, or to both, depending
 * on the bits of debug_log. Each level method writes to logcat under a "TouchMacro-" tag when the
 * 0b10 bit is set. It then passes the message to writeDebugLine for the file. File lines are
 * written only between logFileOpen and logFileClose, through one static stream.
 */
package com.android.commands.input;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log {
	/**
	 * These are flags tested with & against debug_log: 0b11 turns on both outputs, and 0b00 turns
	 * on neither.
	 */
	public static final int LOG_OUT_CAT = 0b10;
	static final int LOG_OUT_FILE = 0b01;
	static final int LOG_OUT_DISABLE = 0b00;
	
	// control log output @ here.
	static int debug_log = LOG_OUT_DISABLE;
	/**
	 * All callers share this stream, and it is null whenever no file is open.
	 */
	static FileOutputStream mFileOut = null;
	static int log_count = 0;

	 /**
	  * A second call while a stream is open returns at once. If opening fails, the trace is
	  * printed, mFileOut stays null, and later file lines are dropped.
	  */
	 static void logFileOpen() {
		if ((debug_log & LOG_OUT_FILE) == 0) {
			Log.i("log", "Logging file is disabled");
			return;
		}
		if (mFileOut != null) {
			return;
		}

		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy_MM_dd_HH_mm_ss", Locale.KOREA);
		Date currentTime = new Date();
		String dTime = formatter.format ( currentTime );
		try {
			mFileOut = new FileOutputStream("mnt/sdcard/log_" + dTime + ".txt");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	 static void logFileClose() {
		if ((debug_log & LOG_OUT_FILE) == 0) {
			return;
		}
		if(mFileOut == null)
			return;
		try {
			mFileOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Clearing the field lets a later logFileOpen create a new file instead of returning
		// early.
		mFileOut = null;
	}

	public static void i(String tag, String msg) {
		if((debug_log & LOG_OUT_CAT) > 0) {
			android.util.Log.i("TouchMacro-"+tag,msg);
		}
		
		try {
			Log.fileOut_i(tag, msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void d(String tag, String msg) {
		if((debug_log & LOG_OUT_CAT) > 0) {
			android.util.Log.d("TouchMacro-"+tag,msg);
		}
		try {
			Log.fileOut_d(tag, msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void v(String tag, String msg) {
		if((debug_log & LOG_OUT_CAT) > 0) {
			android.util.Log.v("TouchMacro-"+tag,msg);
		}
		try {
			Log.fileOut_e(tag, msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void e(String tag, String msg, Exception err) {
		if((debug_log & LOG_OUT_CAT) > 0) {
			// The exception text goes only to logcat; the file line gets msg alone.
			android.util.Log.e("TouchMacro-"+tag,msg+err.toString());
		}
		try {
			Log.fileOut_e(tag, msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void e(String tag, String msg) {
		if((debug_log & LOG_OUT_CAT) > 0) {
			android.util.Log.e("TouchMacro-"+tag,msg);
		}
		try {
			Log.fileOut_e(tag, msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void w(String tag, String msg) {
		if((debug_log & LOG_OUT_CAT) > 0) {
			android.util.Log.w("TouchMacro-"+tag,msg);
		}
		try {
			Log.fileOut_w(tag, msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	 static void fileOut_i(String tag, String msg) throws IOException {
		writeDebugLine("i", tag, msg);
	}

	 static void fileOut_d(String tag, String msg) throws IOException {
		writeDebugLine("d", tag, msg);
	}

	 static void fileOut_e(String tag, String msg) throws IOException {
		writeDebugLine("e", tag, msg);
	}

	 static void fileOut_w(String tag, String msg) throws IOException {
		writeDebugLine("w", tag, msg);
	}

	 /**
	  * Writes one line of time, type, tag and msg, separated by four spaces and ended by CRLF,
	  * encoded with the platform default charset.
	  */
	 static void writeDebugLine(String type, String tag, String msg) {
		if ((debug_log & LOG_OUT_FILE) > 0) {
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
			Date currentTime = new Date();
			String dTime = formatter.format ( currentTime );
			if(mFileOut != null) {
				try {
					mFileOut.write(dTime.getBytes());
					mFileOut.write("    ".getBytes());
					mFileOut.write(type.getBytes());
					mFileOut.write("    ".getBytes());
					mFileOut.write(tag.getBytes());
					mFileOut.write("    ".getBytes());
					mFileOut.write(msg.getBytes());
					mFileOut.write("\r\n".getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
