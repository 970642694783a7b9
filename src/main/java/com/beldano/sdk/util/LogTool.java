/*
 * Wraps android.util.Log so each message is prefixed with the calling class, method, file and
 * line. Public methods build the text with createLog and pass it to printLog, which picks the Log
 * level. Error messages go under TAG_PUBLIC and all other levels go under TAG. Debug, info and
 * verbose output is written only while isDebug is true, whereas warn and error output is always
 * written.
 */
package com.beldano.sdk.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志工具
 */
public class LogTool {

    /**
     * Public and mutable: setting it to false silences d, i and v at runtime.
     */
    public static boolean isDebug = true;
    public static String  TAG_PUBLIC ="wtjpublic";
    private static final String TAG = "wtj";
    private static final int VERBOSE = Log.VERBOSE;
    private static final int DEBUG = Log.DEBUG;
    private static final int INFO = Log.INFO;
    private static final int WARN = Log.WARN;
    private static final int ERROR = Log.ERROR;

    public static void e(String msg) {
        printLog(ERROR,createLog("",msg));
    }

    public static void e(String tag,String msg) {
        printLog(ERROR,createLog(tag,msg==null?"":msg));
    }

    public static void e(Throwable tr){
        // The Throwable is logged twice: once with its stack trace under TAG, then as a one-line
        // message under TAG_PUBLIC through printLog.
        String message = tr == null ? "" : tr.getMessage();
        Log.e(TAG, message, tr);
        printLog(ERROR,createLog("",message));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
        // Here msg becomes the tag prefix in createLog, and the throwable's message becomes the
        // body.
        printLog(ERROR,createLog(msg,tr==null?"":tr.getMessage()));
    }

    public static void d(String msg) {
        if (isDebug) printLog(DEBUG, createLog("",msg));
    }

    public static void d(String tag,String msg) {
        if (isDebug) printLog(DEBUG, createLog(tag,msg));
    }

    public static void i(String msg) {
        if (isDebug) printLog(INFO, createLog("",msg));
    }

    public static void i(String tag,String msg) {
        if (isDebug) printLog(INFO, createLog(tag,msg));
    }

    public static void v(String msg) {
        if (isDebug) printLog(VERBOSE, createLog("",msg));
    }

    public static void v(String tag,String msg) {
        if (isDebug) printLog(VERBOSE, createLog(tag,msg));
    }

    public static void w(String msg) {
        printLog(WARN, createLog("",msg));
    }

    public static void w(String tag,String msg) {
        printLog(WARN, createLog(tag,msg));
    }

    private static void printLog(int type, String tagMsg) {
        switch (type) {
            case DEBUG:
                Log.d(TAG, tagMsg);
                break;
            case ERROR:
                Log.e(TAG_PUBLIC, tagMsg);
                break;
            case INFO:
                Log.i(TAG, tagMsg);
                break;
            case VERBOSE:
                Log.v(TAG, tagMsg);
                break;
            case WARN:
                Log.w(TAG, tagMsg);
                break;
        }
    }

    private static String createLog(String tag,String msg) {
        StackTraceElement[] stacks=Thread.currentThread().getStackTrace();
        // Index 4 skips the getStackTrace frames, createLog itself and the public LogTool method,
        // so it lands on the code that called LogTool. This holds only while createLog is called
        // directly from a public method, as every caller here does.
        StackTraceElement ele = stacks[4];
        String className = ele.getClassName();
        // Keeps only the simple name, so com.beldano.sdk.util.Kits becomes Kits.
        className = className.substring(className.lastIndexOf(".") + 1);
        String methodName = ele.getMethodName();
        String fileName = ele.getFileName();
        int lineNumber = ele.getLineNumber();
        StringBuilder buffer = new StringBuilder();
        if(!TextUtils.isEmpty(tag)) buffer.append(tag);

        // The result looks like "tag=>>at [Foo.bar(Foo.java:42)] ----> msg". With an empty tag it
        // starts at "=>>".
        buffer.append("=>>")
                .append("at ")
                .append("[").append(className)
                .append(".").append(methodName)
                .append("(").append(fileName)
                .append(":").append(lineNumber).append(")")
                .append("] ----> ")
                .append(msg);
        return buffer.toString();
    }

}
