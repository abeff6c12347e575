/*
 * Small helpers: toValidString maps null to "" for the data classes' setters, and getIntMetaData
 * reads an integer meta-data entry from the application's manifest.
 */
package com.syroro.mangosdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * SDK内部使用的工具类。
 *
 */
public class MangoUtil {

    /**
     * 将字符串转换为有效的字符串。
     * @param str 要转换的字符串。
     * @return 为null时返回{@code ""}，否则返回原字符串。
     */
    public static String toValidString(String str) {
        return null == str ? "" : str;
    }

    /**
     * 读取AndroidManifest中Application节点下的整型meta-data。
     * @param context 上下文。
     * @param name meta-data的名称。
     * @return 返回meta-data的值，不存在或读取失败时返回0。
     */
    public static int getIntMetaData(Context context, String name) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // metaData is null when the application declares no meta-data. A missing name or a
            // non-integer value falls back to 0 through getInt's default.
            if (null != metaData) {
                return metaData.getInt(name, 0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
