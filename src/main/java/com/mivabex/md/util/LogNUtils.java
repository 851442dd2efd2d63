/*
 * Logs to Logcat while also buffering timestamped lines in memory, which a background
 * HandlerThread drains to a file. startLoop clears the buffer, stores the path and starts the
 * thread. The first run comes after 500 ms and later runs about every second. endLoop stops
 * rescheduling, quits the thread and clears the buffer. The static flag isRun, the handler, the
 * thread and filePath are shared by all callers.
 */
package com.mivabex.md.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogNUtils {

    /**
     * Read on the handler thread to decide whether to keep looping. startLoop sets it and endLoop
     * clears it.
     */
    private static boolean isRun;

    /**
     * One SimpleDateFormat is shared by every caller, each use holding its lock; its output has
     * millisecond precision.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * A copy-on-write list, so iteration in saveLogCache walks a snapshot while other threads keep
     * adding lines.
     */
    private static List<String> logBuffers = new CopyOnWriteArrayList<String>();

    /**
     * Each level method buffers the line first, then passes it to the matching android.util.Log
     * call.
     */
    public static void i(String tag, String msg) {
        bufferLine(tag, msg);
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        bufferLine(tag, msg);
        Log.e(tag, msg);
    }


    public static void d(String tag, String msg) {
        bufferLine(tag, msg);
        Log.d(tag, msg);
    }


    public static void v(String tag, String msg) {
        bufferLine(tag, msg);
        Log.v(tag, msg);
    }


    public static void w(String tag, String msg) {
        bufferLine(tag, msg);
        Log.w(tag, msg);
    }

    private static void bufferLine(String tag, String msg) {
        String time;
        synchronized (sdf) {
            time = sdf.format(System.currentTimeMillis());
        }
        // Line format is the time, two spaces, the tag, one space, then the message. The file
        // write adds CRLF.
        logBuffers.add(time + "  " + tag + " " + msg);
    }

    /**
     * Writes to disk only when the buffer holds at least length entries, then removes those lines;
     * either way it schedules the next run 1 s later.
     */
    public static synchronized void saveLogCache(String filePath, int length){
        if(logBuffers!=null
                && logBuffers.size()>=length){
            for (String str : logBuffers) {
                FileIOUtils.writeFileFromString(filePath, str+"\r\n", true);
                // Each line is removed once written; lines added meanwhile wait for the next run.
                logBuffers.remove(str);
            }
        }
        next(1000);
    }


    /**
     * 开启线程循环写入
     */
    public static void startLoop(String path) {
        if(logBuffers!=null){
            logBuffers.clear();
        }
        isRun = true;
        // The path is stored before the thread starts because the first run reads it.
        LogNUtils.filePath = path;
        LogNUtils.initThreadLoopHandler();
    }

    public static void endLoop() {
        // Clearing the flag first makes any message still queued remove itself instead of writing.
        isRun = false;
        LogNUtils.stopThreadLoopHandler();

        if(logBuffers!=null){
            logBuffers.clear();
        }
    }

    private final static int MSG_LOOP = 0x01;

    private static HandlerThread mHandlerThread;
    private static Handler mHandler;
    private static String filePath;

    private static void initThreadLoopHandler() {
        // The Looper of this named thread runs the write loop, so file writes happen off the
        // caller's thread.
        mHandlerThread = new HandlerThread("LogUtils-Thread");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_LOOP:
                        // Once the loop has ended, pending messages are removed and no new one is
                        // scheduled, which ends the cycle.
                        if (!isRun) {
                            mHandler.removeMessages(msg.what);
                        } else {
                            // The threshold equals the current size, so a non-empty buffer is
                            // written in full. An empty buffer uses 1, so 0 >= 1 fails and the run
                            // only reschedules.
                            int length = 1;
                            if(logBuffers!=null
                                    && logBuffers.size() > 0){
                                length = logBuffers.size();
                            }
                            saveLogCache(filePath, length);
                        }
                        break;
                }
            }
        };

        // Schedules the first drain 500 ms after start; later drains come 1000 ms apart through
        // saveLogCache.
        next(500);
    }

    /**
     * Removing any pending MSG_LOOP first keeps at most one run scheduled. Before the handler
     * exists, this does nothing.
     */
    private static void next(long timeDelay) {
        if(mHandler!=null){
            mHandler.removeMessages(MSG_LOOP);
            mHandler.sendEmptyMessageDelayed(MSG_LOOP, timeDelay);
        }
    }



    /**
     * 取消独立线程的Log写入
     */
    private static void stopThreadLoopHandler() {
        if(mHandler!=null){
            mHandler.removeMessages(MSG_LOOP);
        }

        if(mHandlerThread!=null){
            // Quitting the thread ends its Looper, so queued messages are no longer delivered.
            mHandlerThread.quit();
        }
    }
}
