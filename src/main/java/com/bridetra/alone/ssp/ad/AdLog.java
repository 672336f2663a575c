/*
 * Logs ad messages to logcat and appends them to a size-limited text file. Logging is on when
 * AdConfig.logEnabled is set or a marker file exists on external storage. Each tag gets a prefix
 * and the caller's file and line number. File writes go to a LogWriter, created on first use,
 * which queues them on its own HandlerThread so callers never wait for disk I/O. The writer checks
 * the file size before each append and deletes the file once it reaches the limit.
 */
package com.bridetra.alone.ssp.ad;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdLog {

	public static final String tagPrefix = "AD_";
	private static LogWriter writer;
	/**
	 * Checked once, when the class loads. A file named ad_debug at the external storage root turns
	 * on info, error and infoForClass even when AdConfig.logEnabled is false. Creating the file
	 * later has no effect until the process restarts.
	 */
	private static boolean debugEnabled = new File(Environment.getExternalStorageDirectory(), "ad_debug").exists();
	
	public AdLog() {
		
	}

	public static void info(String tag, String msg) {
		if (AdConfig.logEnabled || debugEnabled) {
			Log.i(buildTag(tag), msg);
			writeToFile(buildTag(tag), msg);
		}
	}

	private static synchronized void writeToFile(String tag, String msg) {
		// The writer is created lazily on the first logged line; the method is synchronized, so
		// concurrent first calls start one writer.
		if (writer == null) {
			writer = new LogWriter();
			writer.start();
		}
		
		writer.enqueue(tag, msg);
	}

	/**
	 * A null class logs nothing. The tag is the class's simple name, and long messages are split
	 * for logcat but written to the file whole.
	 */
	public static void infoForClass(Class<?> cls, String msg) {
		if (AdConfig.logEnabled || debugEnabled) {
			if (cls != null) {
				logLongResponse(buildTag(cls.getSimpleName()), msg);
				writeToFile(buildTag(cls.getSimpleName()), msg);	
			}
		}
	}

	/**
	 * Messages over 1000 characters go out as 1000-character pieces. For example, a 2500-character
	 * message prints characters 0–999 and 1000–1999 with the prefix response1, and the last 500
	 * with response2. Shorter messages get the prefix response===. A null msg throws on length().
	 */
	public static void logLongResponse(String tag, String msg) {
		if (msg.length() > 1000) {
			int pos = 0;
			while (pos < msg.length()) {
				if (pos + 1000 < msg.length()) {
					Log.i(tag, "response1" + msg.substring(pos, pos + 1000));
				} else {
					Log.i(tag, "response2" + msg.substring(pos, msg.length()));
				}
				pos += 1000;
			}
		} else {
			Log.i(tag, "response===" + msg);
		}
	}

	public static void error(String tag, String msg) {
		if (AdConfig.logEnabled || debugEnabled) {
			Log.e(buildTag(tag), msg);
			writeToFile(buildTag(tag), msg);
		}
	}

	/**
	 * Standard output depends only on AdConfig.printLog, and the file write only on
	 * AdConfig.logEnabled. The ad_debug marker does not enable either.
	 */
	public static void debug(String tag, String msg) {
		if (AdConfig.printLog) {
			System.out.println(buildTag(tag) + msg);
		}

		if (!AdConfig.logEnabled) {
			return;
		}

		writeToFile(buildTag(tag), msg);
	}

	/**
	 * Index 2 of the stack trace is the caller of info, error, debug or infoForClass, because index
	 * 0 is buildTag and index 1 is the public method. Calling buildTag from any other depth tags
	 * the wrong frame.
	 */
	private static String buildTag(String tag) {
		final StackTraceElement[] stack = (new Throwable())
				.getStackTrace();
		return tagPrefix + tag + "(" + stack[2].getFileName()
				+ ":" + stack[2].getLineNumber() + ")";
	}

	/**
	 * start must run before enqueue, because enqueue uses the handler that start creates. All file
	 * access then happens on that single thread, so appends and trims never overlap.
	 */
	static class LogWriter {

		/**
		 * 10 × 1024 × 1024 = 10,485,760 bytes.
		 */
		private static final long MAX_LOG_SIZE = 10 * 1024 * 1024;
		private static final String logFileName = "ha_log.txt";
		private static final int MSG_WRITE_LOG = 0;
		private static final int MSG_CLEAN_LOG = 1;
              private  HandlerThread thread;
		private Handler handler;
		private SimpleDateFormat dateFormat;

		public LogWriter() {
			this.dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.US);
		}

		public synchronized void start() {
			
			thread = new HandlerThread(
					"HahaLottery Thread");
			thread.start();
			handler = new Handler(thread.getLooper()) {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					// Thread.interrupted also clears the interrupt flag, so one interrupt drops
					// only the current message.
					if (Thread.interrupted()) {
						return;
					}

					// If storage is not writable when the message is handled, the entry is dropped
					// rather than retried.
					if (!LogStorage.isWritable()) {
						return;
					}

					if (msg.what == MSG_WRITE_LOG) {
						LogWriter.LogEntry entry = (LogWriter.LogEntry) msg.obj;
						LogWriter.this.appendToFile(LogWriter.formatLine(dateFormat,
								entry.timestamp, entry.tag, entry.message));
					} else if (msg.what == MSG_CLEAN_LOG) {
						LogWriter.trimLogFile();
					}

				}
			};
		}

		public synchronized void enqueue(String tag, String message) {
			if (!LogStorage.isWritable()) {
				return;
			}

			Message msg = handler.obtainMessage();
			msg.what = MSG_WRITE_LOG;
			LogWriter.LogEntry entry = new LogWriter.LogEntry();
			entry.timestamp = System.currentTimeMillis();
			entry.tag = tag;
			entry.message = message;
			msg.obj = entry;
			// The clean message is queued just ahead of each write on the same FIFO queue, so the
			// size check always runs before the append. Once the file reaches MAX_LOG_SIZE it is
			// deleted, and the append that follows starts a new file.
			handler.sendEmptyMessage(MSG_CLEAN_LOG);
			handler.sendMessage(msg);
		}

		private static String getLogDir() {
			return LogStorage.getRootPath()
					+ File.separator + "BrideTraAd";
		}

		/**
		 * Deletes the whole file instead of truncating it, so every earlier line is lost when the
		 * limit is reached. Returns true only when a deletion succeeded.
		 */
		private static boolean trimLogFile() {
			File dir = new File(getLogDir());
			if (!dir.exists()) {
				return false;
			}

			File file = new File(dir, logFileName);
			if (!file.exists()) {
				return false;
			}

			if (file.length() < MAX_LOG_SIZE) {
				return false;
			}

			return file.delete();
		}

		/**
		 * Opens the file in append mode for each entry and closes it in finally; closing the
		 * buffered stream flushes it and closes the FileOutputStream. I/O errors are swallowed, so
		 * a failed write loses only that entry.
		 */
		private void appendToFile(String message) {
			File dir = new File(getLogDir());
			if (!dir.exists()) {
				dir.mkdirs();
			}

			BufferedOutputStream bos = null;
			try {
				File logFile = new File(dir, logFileName);
				FileOutputStream fos = new FileOutputStream(logFile, true);
				bos = new BufferedOutputStream(fos);
				bos.write(message.getBytes("utf-8"));
				
			} catch (FileNotFoundException e) {
			} catch (UnsupportedEncodingException e) {
			} catch (IOException e) {
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
					}
				}

			}

		}

		/**
		 * Each entry takes two lines: the timestamp, a tab and the tag, then the message.
		 */
		private static String formatLine(SimpleDateFormat dateFormat,
				long timestamp, String tag, String message) {
			return dateFormat.format(new Date(timestamp)) + "\t"
					+ tag + "\n" + message + "\n";
		}

		/**
		 * The private constructor means only LogWriter creates entries. Each one carries its
		 * timestamp from enqueue time, not write time.
		 */
		static class LogEntry {
			public long timestamp;
			public String tag;
			public String message;

			private LogEntry() {
			}
		}
	}

}
