/*
 * Sets up crash reporting with a fixed channel, the given version, the package name and a delay.
 * Afterwards it tags reports with the stored mobile value when one exists.
 */
package com.welranex.utils;

import android.app.Application;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Bugly的初始化配置
 */

public class BuglyConfig {
	/**
	 * 配置Bugly
	 */
	public static void init(Application context, String versionName) {
        UesrPreferencesUtil mPreferences = new UesrPreferencesUtil(context);
        // 获取当前包名
		String packageName = context.getPackageName();
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		strategy.setAppChannel("erqiao01"); // 设置渠道
        strategy.setAppVersion(versionName); // App的版本
        strategy.setAppPackageName(packageName);
        strategy.setAppReportDelay(20000); // 设置SDK处理延时，毫秒为单位

        // 初始化bugly
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);

        // 在已经知道用户ID的情况下进行BUG上报
        if (!TextUtils.isEmpty(mPreferences.get("mobile"))) {
            // The user ID is set only after initCrashReport, and only when the stored mobile value
            // is non-empty.
            CrashReport.setUserId(mPreferences.get("mobile"));
        }
	}

}
