/*
 * Resolves a resource id by name and type within the package that PlatformSdk reports, using
 * PlatformSdk's context. getIdentifier returns 0 when nothing matches.
 */
package com.veldatix.sdk.inner.ui;

import android.content.Context;

import com.veldatix.sdk.inner.platform.PlatformSdk;

/**
 * 资源ID获取
 */
public class ResUtil {

	/**
	 * 资源ID获取
	 * 
	 * @param idName
	 *            要查找的资源名称
	 * @param type
	 *            资源类型
	 * 
	 * @return 资源ID，找不到时为0
	 */
	public static int getResId(String idName, String type) {
		Context context = PlatformSdk.getInstance().getContext();
		String packageName = PlatformSdk.getInstance().getPackageName();
		return context.getResources().getIdentifier(idName, type, packageName);
	}
}
