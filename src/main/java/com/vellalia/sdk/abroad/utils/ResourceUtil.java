package com.vellalia.sdk.abroad.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * 对资源文件中内容的操作
 */
public class ResourceUtil {

    /**
     * 获得动画id
     *
     * @param context 上下文
     * @param name    动画名称
     * @return 对应动画名下的id
     */
    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    /**
     * 获得assets文件下指定文件的json内容
     *
     * @param context  上下文
     * @param filePath asset文件
     * @return json数据
     */
    public static JSONObject getAssets(Context context, String filePath) {
        try {
            AssetManager asset = context.getAssets();
            InputStream input = asset.open(filePath);
            if (input != null) {
                StringBuilder responseStrBuilder = new StringBuilder();
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(input));
                while (streamReader.ready()) {
                    responseStrBuilder.append(streamReader.readLine());
                }
                streamReader.close();
                String s = responseStrBuilder.toString();
                // 跳过内容的前10个字符
                if (s.length() > 10) {
                    s = s.substring(10);
                }
                JSONObject jsonObject = new JSONObject(s);
                return jsonObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据attr名称获取id
     *
     * @param context 上下文
     * @param name    attr名称
     * @return attr对应的id
     */
    public static int getAttrId(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    /**
     * 根据color名称获取id
     *
     * @param context 上下文
     * @param name    color名称
     * @return color的id
     * @see <color name="id"></color>
     */
    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    /**
     * 根据dimen名称获取id
     *
     * @param context 上下文
     * @param name    dimen 名称
     * @return dimen的id
     * @see <dimen name="id"></dimen>
     */
    public static int getDimenId(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    /**
     * 根据drawable名称获取id
     *
     * @param context 上下文
     * @param name    drawable 名称
     * @return drawable的id
     * @see <drawable name="id"></drawable>
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * 根据view名称获取id
     *
     * @param context 上下文
     * @param name    view 名称
     * @return view的id
     * @see <view name="id"></view>
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * 根据整数名称获取id
     *
     * @param context 上下文
     * @param name    整数名称
     * @return 整数id
     * @see <integer name="id"></integer>
     */
    public static int getIntegerId(Context context, String name) {
        return context.getResources().getIdentifier(name, "integer", context.getPackageName());
    }

    /**
     * 根据layout名称获取id
     *
     * @param context 上下文
     * @param name    layout 名称
     * @return layout的id
     * @see <layout name="id"></layout>
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * 根据mipmap名称获取id
     *
     * @param context 上下文
     * @param name    mipmap 名称
     * @return mipmap的id
     * @see <mipmap name="id"></mipmap>
     */
    public static int getMipmapId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /**
     * 根据raw名称获取id
     *
     * @param context 上下文
     * @param name    raw 名称
     * @return raw的id
     * @see <raw name="id"></raw>
     */
    public static int getRawId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    /**
     * 根据string名称获取id
     *
     * @param context 上下文
     * @param name    string 名称
     * @return string的id
     * @see <string name="id"></string>
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * 根据style名称获取id
     *
     * @param context 上下文
     * @param name    style 名称
     * @return style的id
     * @see <style name="id"></style>
     */
    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * 根据styleable名称获取id
     *
     * @param context 上下文
     * @param name    styleable 名称
     * @return styleable的id
     * @see <styleable name="id"></styleable>
     */
    public static int getStyleableId(Context context, String name) {
        // Styleables are no runtime resources: they live only as fields of R.styleable.
        try {
            return (Integer) Class.forName(context.getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 根据styleable名称获取id的数组
     *
     * @param context 上下文
     * @param name    styleable 名称
     * @return styleable的id的数组
     * @see <styleable name="id"></styleable>
     */
    public static int[] getStyleableIds(Context context, String name) {
        try {
            return (int[]) Class.forName(context.getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (Exception e) {
            return new int[0];
        }
    }
}
