package com.vellalia.sdk.abroad.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreference 管理类
 * 默认数据保存在 xml文件中 /data/data/PACKAGE_NAME/shared_prefs
 */
public class SPUtil {

    /**
     * 清除SP里面的所有数据
     *
     * @param activity 上下文
     * @param SP_NAME  SP名称
     */
    public static void cleanSPData(Activity activity, String SP_NAME) {
        if (activity != null) {
            SharedPreferences.Editor editor = activity.getSharedPreferences(SP_NAME, activity.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        }
    }

    /**
     * 返回sp文件中的所有数据
     *
     * @param activity 上下文
     * @param SP_NAME  sp文件名称
     * @return 所有键值对
     */
    public static Map<String, ?> getAll(Activity activity, String SP_NAME) {
        if (activity != null) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences(SP_NAME, activity.MODE_PRIVATE);
            return sharedPreferences.getAll();
        }
        return null;
    }

    /**
     * 查询SP中的Boolean值
     *
     * @param activity 上下文
     * @param SP_NAME  SP名称
     * @return Boolean 值
     */
    public static boolean getBooleanSP(Activity activity, String SP_NAME) {
        if (activity == null) return false;

        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_NAME, false);
    }

    /**
     * 查询SP中的Double值
     *
     * @param activity 上下文
     * @param SP_NAME  SP名称
     * @return Double 值
     */
    public static double getDoubleSP(Activity activity, String SP_NAME) {
        if (activity == null) return 0;

        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return Double.longBitsToDouble(sp.getLong(SP_NAME, 0));
    }

    /**
     * 查询SP中的Float值
     *
     * @param activity 上下文
     * @param SP_NAME  SP名称
     * @return Float 值
     */
    public static float getFloatSP(Activity activity, String SP_NAME) {
        if (activity == null) return 0;

        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getFloat(SP_NAME, 0);
    }

    /**
     * 查询SP中的Int值
     *
     * @param activity 上下文
     * @param SP_NAME  SP名称
     * @return Int 值
     */
    public static int getIntSP(Activity activity, String SP_NAME) {
        if (activity == null) return 0;

        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getInt(SP_NAME, 0);
    }

    /**
     * 查询SP中的Long值
     *
     * @param activity 上下文
     * @param SP_NAME  SP名称
     * @return Long 值
     */
    public static long getLongSP(Activity activity, String SP_NAME) {
        if (activity == null) return 0;

        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(SP_NAME, 0);
    }

    /**
     * 查询SP中的String值
     *
     * @param activity 上下文
     * @param SP_NAME  SP名称
     * @return String 值
     */
    public static String getStringSP(Activity activity, String SP_NAME) {
        if (activity == null) return "";

        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_NAME, null);
    }

    /**
     * 初始化 sp 的 Editor 对象
     *
     * @param activity 上下文
     * @param SP_NAME  SP名称
     * @return Editor 对象, 可用于更改 sp 内容
     */
    public static SharedPreferences.Editor initSPEditor(Activity activity, String SP_NAME) {
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            return sp.edit();
        }
        return null;
    }

    /**
     * 移除sp中的值
     *
     * @param activity 上下文
     * @param SP_NAME  SP名称
     */
    public static void remove(Activity activity, String SP_NAME) {
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sp.edit().remove(SP_NAME).apply();
        }
    }

    /**
     * boolean 值存sp
     *
     * @param activity      上下文
     * @param SP_NAME       SP名称
     * @param boolean_value boolean 值
     */
    public static void setBooleanSP(Activity activity, String SP_NAME, boolean boolean_value) {
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sp.edit().putBoolean(SP_NAME, boolean_value).apply();
        }
    }

    /**
     * Double 值存sp
     *
     * @param activity 上下文
     * @param SP_NAME  SP名称
     * @param doubleS  Double 值
     */
    public static void setDoubleSP(Activity activity, String SP_NAME, double doubleS) {
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sp.edit().putLong(SP_NAME, Double.doubleToRawLongBits(doubleS)).apply();
        }
    }

    /**
     * Float 值存sp
     *
     * @param activity 上下文
     * @param SP_NAME  SP名称
     * @param float_s  Float 值
     */
    public static void setFloatSP(Activity activity, String SP_NAME, float float_s) {
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sp.edit().putFloat(SP_NAME, float_s).apply();
        }
    }

    /**
     * Int 值存sp
     *
     * @param activity 上下文
     * @param SP_NAME  SP名称
     * @param int_s    Int 值
     */
    public static void setIntSP(Activity activity, String SP_NAME, int int_s) {
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sp.edit().putInt(SP_NAME, int_s).apply();
        }
    }

    /**
     * Long 值存sp
     *
     * @param activity 上下文
     * @param SP_NAME  SP名称
     * @param long_s   Long 值
     */
    public static void setLongSP(Activity activity, String SP_NAME, long long_s) {
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sp.edit().putLong(SP_NAME, long_s).apply();
        }
    }

    /**
     * String 值存sp
     *
     * @param activity 上下文
     * @param SP_NAME  SP名称
     * @param string   String 值
     */
    public static void setStringSP(Activity activity, String SP_NAME, String string) {
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sp.edit().putString(SP_NAME, string).apply();
        }
    }

}
