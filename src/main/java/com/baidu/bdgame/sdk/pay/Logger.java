/*
 * Sends debug messages to logcat and can append tagged, timestamped entries to a log file on
 * external storage. verbose, verboseFor and warn have empty bodies, so their messages go nowhere.
 * File logging runs through a FileLogger created and started on first use: log wraps each message
 * in a LogEntry carried by a Message, and a HandlerThread appends the entries one at a time in the
 * order sent. A delete message removes the file once it reaches MAX_LOG_SIZE.
 */
package com.baidu.bdgame.sdk.pay;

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

public class Logger {

    public static final String TAG = "BaiduPlatformSDK";

    public static void debug(String tag, String info) {
        Log.d(tag, info);
    }
    
    public static void verbose(String tag, String text) {
    }
    public static void verboseFor(Class<?> cls, String text) {
    }
    public static void warn(String tag, String message) {
    }


    /**
     * Null until logToFile first runs; that call creates and starts it, since log needs the
     * handler built by start.
     */
    private static FileLogger fileLogger = null;
    private static void logToFile(String tag, String message) {
        if (fileLogger == null) {
            fileLogger = new FileLogger();
            fileLogger.start();
        }
        fileLogger.log(tag, message);
    }

    static class FileLogger {

        private static final String LOG_FILE_NAME = "log.txt";
        private static final String LOG_DIR_NAME = "com.baidu.plaformsdk";
        private static final int WHAT_WRITE = 0;
        private static final int WHAT_DELETE = 1;
        // 日志块最大为10M
        private static final long MAX_LOG_SIZE = 10 * 1024 * 1024;

        /**
         * SimpleDateFormat is not thread-safe; here it is only used inside handleMessage on the
         * logging thread.
         */
        private SimpleDateFormat dateFormat;
        private HandlerThread logThread;
        private Handler logHandler;

        public FileLogger() {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }

        public synchronized void start() {
            logThread = new HandlerThread("BDPlatformSDK Thread");
            logThread.start();

            logHandler = new Handler(logThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Thread.interrupted also clears the flag, so only the message being handled
                    // is dropped.
                    if (Thread.interrupted()) {
                        return;
                    }

                    // Storage is checked again because it may be unmounted between log queuing an
                    // entry and this thread writing it.
                    if (!ExternalStorage.isMounted()) {
                        return;
                    }

                    if (msg.what == WHAT_WRITE) {
                        LogEntry logObj = (LogEntry) msg.obj;
                        // The time was taken when log was called, so a backed-up queue does not
                        // shift the timestamps.
                        appendToFile(formatLine(dateFormat, logObj.time, logObj.tag, logObj.message));
                    } else if (msg.what == WHAT_DELETE) {
                        // The whole file is deleted rather than cut down; the next write creates a
                        // fresh one.
                        trimLogFile();
                    }
                }
            };
        }

        static class LogEntry {
            public long time;
            public String tag;
            public String message;

            private LogEntry() {
            }
        }

        public synchronized void log(String tag, String text) {
            // Entries are dropped here, not queued, while storage is unmounted.
            if (!ExternalStorage.isMounted()) {
                return;
            }

            Message msg = logHandler.obtainMessage();
            msg.what = WHAT_WRITE;
            LogEntry entry = new LogEntry();
            entry.time = System.currentTimeMillis();
            entry.tag = tag;
            entry.message = text;
            msg.obj = entry;

            logHandler.sendMessage(msg);
        }

        private static String getLogDirPath() {
            return ExternalStorage.getRootDir() + File.separator + LOG_DIR_NAME;
        }

        private static boolean trimLogFile() {
            File root = new File(getLogDirPath());
            if (!root.exists()) {
                return false;
            }

            File logFile = new File(root, LOG_FILE_NAME);
            if (!logFile.exists()) {
                return false;
            }

            // With MAX_LOG_SIZE at 10,485,760 bytes, a file of 10,485,759 bytes is kept and one of
            // exactly 10,485,760 bytes is deleted.
            if (logFile.length() < MAX_LOG_SIZE) {
                return false;
            }

            return logFile.delete();
        }

        private void appendToFile(String text) {
            File root = new File(getLogDirPath());
            if (!root.exists()) {
                // If mkdirs fails, opening the stream throws FileNotFoundException, which is
                // caught and printed, so the line is lost.
                root.mkdirs();
            }

            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(new File(root, LOG_FILE_NAME), true));
                bos.write(text.getBytes("utf-8"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Each entry spans two lines: the timestamp, a tab and the tag, then the message.
         */
        private static String formatLine(SimpleDateFormat sdf, long time, String tag, String text) {
            StringBuilder sb = new StringBuilder();
            sb.append(sdf.format(new Date(time)));
            sb.append('\t');
            sb.append(tag);
            sb.append('\n');
            sb.append(text);
            sb.append('\n');
            return sb.toString();
        }

    }
}
