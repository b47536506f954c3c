/*
 * Starts the SDK behind a loading screen. The constructor fills the session with the app id, key,
 * Android id and channel. onCreate then starts InitThread to notify the server, and the handler
 * afterwards closes the dialog, marks the SDK initialised, fires the init callback and requests
 * storage permission.
 */
package com.veldatix.sdk.inner.ui.loading;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.veldatix.sdk.inner.base.ChannelInfoStore;
import com.veldatix.sdk.inner.base.UserSession;
import com.veldatix.sdk.inner.log.LogUtil;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.ui.BaseDialog;
import com.veldatix.sdk.inner.ui.ResUtil;
import com.veldatix.sdk.inner.ui.ScreenInfo;
import com.veldatix.sdk.inner.utils.PermissionUtils;
import com.veldatix.sdk.inner.utils.SdkUtils;

/**
 * Shown while the SDK starts: it takes the app's id and key into the session, reports the device
 * to the server on InitThread, then marks the SDK initialised and checks the storage permission.
 */
public class LoadingDialog extends BaseDialog {
    private final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reached on the thread that built the handler, once notifyInitSDK has returned.
            // InitThread sends the message unconditionally, so the SDK is marked initialised
            // whatever the request's outcome.
            ControlUI.getInstance().dismissDialog();
            PlatformSdk.getInstance().setInitialized();
            PlatformSdk.getInstance().onInitSuccess();
            PermissionUtils.checkPermissions((Activity) context, permissions, permissionListener);
        }
    };

    /**
     * A refusal asks again; once refused for good, the check offers the settings screen instead.
     */
    private final PermissionUtils.PermissionListener permissionListener = new PermissionUtils.PermissionListener() {
        @Override
        public void onGranted() {
            LogUtil.d("permission granted");
        }

        @Override
        public void onDenied() {
            PermissionUtils.checkPermissions((Activity) context, permissions, this);
        }
    };

    public LoadingDialog(UserSession session, Context context, String appId, String appKey) {
        super(TYPE.LOADING_DIALOG, context);
        ScreenInfo.initScreenInfo(context);
        session.appId = appId;
        session.secret = appKey;
        session.udid = SdkUtils.getAndroidId(context);
        // load must run before getChannel, because it reads the CHANNEL meta-data and decrypts it
        // with the app key. The session then takes the decrypted channel or, if decryption failed,
        // the raw one.
        ChannelInfoStore.getInstance().load(context, appKey);
        session.channel = ChannelInfoStore.getInstance().getChannel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("com_veldatix_sdk_loading", "layout"));
        SdkUtils.setImmersiveMode(this);
        // The network call is kept off the UI thread. onCreate returns at once, and the loading
        // layout stays up until the handler dismisses it.
        new InitThread().start();
    }

    private class InitThread extends Thread {
        @Override
        public void run() {
            PlatformSdk.getInstance().getApiClient().notifyInitSDK();
            messageHandler.sendEmptyMessage(0);
        }
    }
}
