/*
 * Reads and writes one-line text files. GetDataInfo, SaveDataInfo and fileIsExists work on a file
 * named by the caller at the root of external storage. GetMapInfo and SaveMapInfo keep a number
 * and a password joined by "##" in data.txt under the app's files directory. Failures are printed
 * and reported as null or false instead of being thrown.
 */
package com.vellalia.sdk.abroad.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SaveDataToSd {

    public static String GetDataInfo(Context mContext, String fileName) {
        String msg = null;
        try {

            File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录
            File saveFile = new File(sdCardDir, fileName);
            FileInputStream inStream = new FileInputStream(saveFile);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream));

            // Only the first line is read; a missing file, an empty file or an empty first line
            // all give null.
            msg = bufferedReader.readLine();
            bufferedReader.close();
            if (!TextUtils.isEmpty(msg))
                return msg;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }


    public static Map<String, String> GetMapInfo(Context mContext) {
        Map<String, String> map = null;
        try {

            // The password stays in the app's own storage, out of reach of other apps.
            File saveFile = new File(mContext.getFilesDir(), "data.txt");
            FileInputStream inStream = new FileInputStream(saveFile);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream));

            String s = bufferedReader.readLine();
            bufferedReader.close();
            if (!TextUtils.isEmpty(s)) {
                map = new HashMap<>();
                // Only the first two "##" parts are kept, so neither value may contain "##". A
                // line without "##" makes split[1] throw, and the catch turns that into null.
                String[] split = s.split("##");
                map.put("number", split[0]);
                map.put("psw", split[1]);
                return map;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    public static boolean SaveDataInfo(Context mContext, String fileName, String str) {

        try {
            File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录
            File saveFile = new File(sdCardDir, fileName);
            // Truncates any existing file; a null str throws inside the try, so the method returns
            // false.
            FileOutputStream outStream = new FileOutputStream(saveFile);
            outStream.write(str.getBytes());
            outStream.flush();
            outStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean SaveMapInfo(Context mContext, String userNumber, String userPsw) {

        try {

            // The password stays in the app's own storage, out of reach of other apps.
            File saveFile = new File(mContext.getFilesDir(), "data.txt");
            FileOutputStream outStream = new FileOutputStream(saveFile);
            // Overwrites the previous pair; the "##" joiner must match the split in GetMapInfo.
            outStream.write((userNumber + "##" + userPsw).getBytes());
            outStream.flush();
            outStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //检测文件是否存在  true代表存在
    public static boolean fileIsExists(String fileName) {
        try {
            // Builds the same path as the other external-storage methods; a missing file and any
            // exception both give false.
            File f = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
