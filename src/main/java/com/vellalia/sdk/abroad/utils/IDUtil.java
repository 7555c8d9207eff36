/*
 * Supplies a per-install user id: getUserId returns the value stored under "leyo_user_id". On
 * first use it takes the ANDROID_ID, falls back to a random 32-character UUID without dashes if
 * that is empty, and stores the result so later calls return it.
 */
package com.vellalia.sdk.abroad.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Android唯一标识符
 */
public class IDUtil {
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取sp中存储的user_id
     */
    private static String getSpUID(Activity activity) {
        return SPUtil.getStringSP(activity, "leyo_user_id");
    }

    /**
     * 获取user_id
     * 如果SP中没有存储，则先生成一个user_id
     */
    public static String getUserId(Activity activity) {
        String user_id = getSpUID(activity);
        if (TextUtils.isEmpty(user_id)) {
            if (TextUtils.isEmpty(user_id)) {
                user_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (TextUtils.isEmpty(user_id)) {
                user_id = UUID.randomUUID().toString().replace("-", "");
            }
            // The id is written only when newly derived, so a stored id is not replaced.
            saveSpUID(activity, user_id);
        }
        return user_id;
    }

    private static void saveSpUID(Activity activity, String user_id) {
        SPUtil.setStringSP(activity, "leyo_user_id", user_id);
    }

}
