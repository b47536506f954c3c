/*
 * Handles DownloadManager completion broadcasts: when the finished download's id is a key in
 * ScreenInfo.downloadFiles, the stored name is joined onto external storage's download folder and
 * the resulting file goes to SdkUtils.installApk.
 */
package com.veldatix.sdk.inner.service;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.veldatix.sdk.inner.ui.ScreenInfo;
import com.veldatix.sdk.inner.utils.SdkUtils;

import java.io.File;

public class InstallApkReceiver extends BroadcastReceiver {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onReceive(Context context, Intent intent) {
		// 下载完成广播
		// 接收下载完成广播
		long completeDownLoadId = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (ScreenInfo.downloadFiles.keySet().contains(completeDownLoadId)) {
			File file = new File(Environment.getExternalStorageDirectory()+"/download/"+ScreenInfo.downloadFiles.get(completeDownLoadId));
			SdkUtils.installApk(file, context);
			// Removing the id after installing makes a repeated broadcast for the same download do
			// nothing.
			ScreenInfo.downloadFiles.remove(completeDownLoadId);
		}
	}
}
