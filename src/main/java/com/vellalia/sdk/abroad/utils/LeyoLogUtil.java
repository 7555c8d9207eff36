/*
 * Debug-gated wrapper around android.util.Log: each message is prefixed with the caller's stack
 * frame and wrapped in Begin/End markers. Nothing is written until setDebug(true), since the flag
 * starts false.
 */
package com.vellalia.sdk.abroad.utils;

import android.util.Log;

/**
 * SDK 中日志使用类
 */
public class LeyoLogUtil {
    private final static String TAG = "LeyoGameSDK_Log";
    private static boolean Debug;

    /**
     * 获取详细信息
     *
     * @return 详细信息 类名-方法名将代码所在行
     */
    private static String getStackTrace() {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 4 skips the frames of the stack lookup, this method and the logging method, which
        // leaves their caller. The index holds only when this is called directly from logE, logI
        // or logV.
        return stackTrace[4].toString();
    }

    /**
     * 是否开启debug
     * @return true 开始  false 关闭
     */
    public static boolean isDebug() {
        return Debug;
    }

    /**
     * 重写Log.e方法,同时在log中添加详细的信息
     *
     * @param log 日志信息
     */
    public static void logE(String log) {
        // logE writes the message in one call, without the splitting done in logI and logV.
        if (Debug) {
            String finalLog = "[" + getStackTrace() + "]\n" + log;
            Log.e(TAG, "Begin------->>>>>>>>" + finalLog + "\n<<<<<<<<----------End");
        }

    }

    /**
     * 重写Log.i方法,同时在log中添加详细的信息
     *
     * @param log 日志信息
     */
    public static void logI(String log) {

        if (Debug) {
            String finalLog = "[" + getStackTrace() + "]\n" + log;
            int max_str_length = 2001;
            // 过长时分段输出
            while (finalLog.length() > max_str_length) {
                Log.i(TAG, "Begin------->>>>>>>>" + finalLog.substring(0, max_str_length) + "\n<<<<<<<<----------End");
                finalLog = finalLog.substring(max_str_length);
            }
            Log.i(TAG, "Begin------->>>>>>>>" + finalLog + "\n<<<<<<<<----------End");
        }
    }

    /**
     * 重写Log.v方法,同时在log中添加详细的信息
     *
     * @param log 日志信息
     */
    public static void logV(String log) {
        if (Debug) {
            String finalLog = "[" + getStackTrace() + "]\n" + log;
            int max_str_length = 2001;
            // 过长时分段输出
            while (finalLog.length() > max_str_length) {
                Log.v(TAG, "Begin------->>>>>>>>" + finalLog.substring(0, max_str_length) + "\n<<<<<<<<----------End");
                finalLog = finalLog.substring(max_str_length);
            }
            Log.v(TAG, "Begin------->>>>>>>>" + finalLog + "\n<<<<<<<<----------End");
        }
    }

    /**
     * 设置debug
     * @param isDebug true 开启  false 不开启
     */
    public static void setDebug(boolean isDebug) {
        Debug = isDebug;
    }


}
