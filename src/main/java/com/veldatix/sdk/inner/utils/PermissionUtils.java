/*
 * Checks Android runtime permissions and requests the missing ones, then reports one
 * granted-or-denied result to a stored listener. checkPermissions saves the listener. If nothing
 * is missing it calls onGranted at once; otherwise it opens a request dialog, or a settings tip
 * when a permanent denial was saved earlier. requestPermissions sets a shared countdown and asks
 * for each permission through RxPermissions. Each result updates the UserSession flags and posts
 * the remaining count to mHandler, which reports only when the count reaches 0. The listener, the
 * countdown and the session flags are static state shared by all of these calls.
 */
package com.veldatix.sdk.inner.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.veldatix.sdk.inner.base.UserSession;
import com.veldatix.sdk.inner.log.LogUtil;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.ui.permission.PermissionRequestDialog;
import com.veldatix.sdk.inner.ui.permission.PermissionSettingTipDialog;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * checkPermissions sets this listener and mHandler reads it, so a newer checkPermissions call
     * replaces the listener that pending results report to.
     */
    private static PermissionListener mPermissionListener;
    /**
     * Holds the number of permission results still awaited: requestPermissions sets it to the
     * array length, and each result takes one off.
     */
    private static int size = 0;

    /**
     * The Handler is built with no Looper argument, so it runs on the Looper of the thread that
     * initializes this class.
     */
    @SuppressLint("HandlerLeak")
    public static Handler mHandler = new Handler() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void handleMessage(Message msg) {
            // Only the message with what 0, sent by the last result, reaches the listener;
            // messages from earlier results are ignored.
            if (msg.what == 0) {
                UserSession state = PlatformSdk.getInstance().getLoginState();
                if (state.permissionGranted) {
                    mPermissionListener.onGranted();
                } else {
                    state.permissionDenied = true;
                    mPermissionListener.onDenied();
                }
            }
        }
    };

    /**
     * 检查单个权限
     * @param context
     * @param permission
     * @return
     */
    public static boolean checkPermission(Activity context,
                                           String permission) {
        // Below Android 6.0, permissions are granted at install, so this check always passes
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 检查多个权限
     *
     * @param context
     * @param permissions
     * @return
     */
    public static boolean checkPermission(Activity context,
                                           String[] permissions) {
        if (permissions == null) {
            return true;
        }
        if (permissions.length == 0) {
            return true;
        }

        List<String> deniedPermissions = new ArrayList<String>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            if (deniedPermissions.size() > 0) {
                // Before returning false, this stores the denied subset on PlatformSdk.
                PlatformSdk.getInstance().setPermissions(deniedPermissions.toArray(new String[0]));
                return false;
            }
        }

        return true;
    }

    /**
     * 申请调用者提交的权限
     *
     * @param activity
     * @param permissions
     * @param listener
     */
    public static void checkPermissions(Activity activity,
                                        String[] permissions,
                                        PermissionListener listener) {
        // 保存监听器
        mPermissionListener = listener;
        boolean isChecked = checkPermission(activity, permissions);
        // requestPermission saves this flag as true after a denial with no rationale.
        boolean denied = SdkUtils.getSavedBoolean(activity, "pemissionDenied");
        if (!isChecked) {
            if (denied) { //已经在权限申请被拒绝
                new PermissionSettingTipDialog(activity).show();
            } else {
                new PermissionRequestDialog(activity, permissions).show();
            }
        } else {
            // When everything is already granted, no dialog appears.
            mPermissionListener.onGranted();
        }
    }

    /**
     * 申请权限
     *
     * @param permission
     */
    public static synchronized void requestPermission(final Activity activity, final
    String permission) {
        final UserSession state = PlatformSdk.getInstance().getLoginState();
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .requestEach(permission)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // 剩余待回调的权限数，为0时由mHandler通知结果
                        size = size - 1;
                        if (permission.granted) {
                            // granted only while no other permission of this request was denied
                            state.permissionGranted = !state.permissionDenied;
                            LogUtil.d(permission.name + " is granted.");
                            mHandler.sendEmptyMessage(size);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            LogUtil.d(permission.name
                                    + " is denied. More info should be provided.");
                            state.permissionGranted = false;
                            state.permissionDenied = true;
                            // This denial still allows a rationale, so the request can be
                            // repeated, and the flag is cleared.
                            SdkUtils.saveBoolean(activity, "pemissionDenied", false);
                            mHandler.sendEmptyMessage(size);
                        } else {
                            LogUtil.d(permission.name + " is denied.");
                            state.permissionGranted = false;
                            state.permissionDenied = true;
                            // This denial is treated as permanent: the flag makes the next
                            // checkPermissions show the settings tip.
                            SdkUtils.saveBoolean(activity, "pemissionDenied", true);
                            mHandler.sendEmptyMessage(size);
                        }
                    }
                });
    }

    /**
     * 直接请求给的所需权限组
     *
     * @param activity
     * @param permissions
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        // size must be set before any request starts, so that only the last result sends what 0.
        // Clearing permissionDenied keeps an earlier round's denial out of this round's result.
        size = permissions.length;
        PlatformSdk.getInstance().getLoginState().permissionDenied = false;
        for (String permission : permissions) {
            requestPermission(activity, permission);
        }
    }

    public interface PermissionListener {
        /**
         * 授权通过回调
         */
        void onGranted();

        /**
         * 授权失败回调
         */
        void onDenied();
    }
}
