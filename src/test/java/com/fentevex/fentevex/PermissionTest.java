/*
 * Tests the storage permission flow that the SDK starts when the game opens without that
 * permission. The first shown() is the request dialog; confirming it hands the request to the
 * fragment tagged "RxPermissions". answer plays Android's permission screen by calling that
 * fragment's onRequestPermissionsResult. Before calling, answer sets whether the system would
 * allow asking again. Refusing for good saves a flag and leads to a settings tip, which is checked
 * again on each resume. Resuming without that flag shows the tip that asks again instead.
 */
package com.fentevex.fentevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.ui.permission.PermissionRequestDialog;
import com.veldatix.sdk.inner.ui.permission.PermissionSettingTipDialog;
import com.veldatix.sdk.inner.ui.permission.PermissionTipDialog;
import com.veldatix.sdk.inner.utils.PermissionUtils;
import com.veldatix.sdk.inner.utils.SdkUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionTest extends GameHarness {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAMERA = Manifest.permission.CAMERA;

    @Override
    protected boolean storageGranted() {
        // Returning false makes the harness skip granting storage, so the SDK starts with the
        // permission missing.
        return false;
    }

    private Dialog shown() {
        // settle first, so a dialog posted to the UI thread is showing before the latest one is
        // read.
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Android's permission screen answers the request the SDK made through its fragment. */
    private void answer(boolean granted, boolean askAgainLater) {
        // With a denial, true here means the system may ask again, and false means refused for
        // good, as the two refusal tests show.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, askAgainLater);
        if (granted) {
            // The grant is recorded before the result arrives, so later permission checks agree
            // with the answer.
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        }
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("RxPermissions");
        fragment.onRequestPermissionsResult(42, new String[] {STORAGE},
                new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        settle();
    }

    @Test
    public void grantedAfterTheRequestShowsNothingMore() {
        Dialog request = shown();
        assertTrue(request instanceof PermissionRequestDialog);
        tap(request, "com_veldatix_sdk_permission_request_confirm");
        answer(true, false);
        assertFalse(request.isShowing());
        // No new dialog appeared after the grant, so the latest dialog is still the dismissed
        // request.
        assertEquals(request, ShadowDialog.getLatestDialog());
        assertTrue(PlatformSdk.getInstance().getLoginState().permissionGranted);
    }

    @Test
    public void refusedIsAskedAgain() {
        tap(shown(), "com_veldatix_sdk_permission_request_confirm");
        answer(false, true);
        // The key is spelled "pemissionDenied" as the SDK saves it; a refusal that may be asked
        // again leaves it false.
        assertFalse(SdkUtils.getSavedBoolean(activity, "pemissionDenied"));
        assertTrue(shown() instanceof PermissionRequestDialog);
    }

    @Test
    public void refusedForGoodLeadsToTheSettingsAndIsCheckedOnReturn() {
        tap(shown(), "com_veldatix_sdk_permission_request_confirm");
        answer(false, false);
        assertTrue(SdkUtils.getSavedBoolean(activity, "pemissionDenied"));
        Dialog settingTip = shown();
        assertTrue(settingTip instanceof PermissionSettingTipDialog);

        tap(settingTip, "com_veldatix_sdk_permission_setting_tip_confirm");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Pausing and resuming stands for coming back from the settings screen; the SDK checks
        // again on resume and builds a new tip dialog.
        game.pause().resume();
        Dialog again = shown();
        assertTrue(again instanceof PermissionSettingTipDialog);
        assertTrue(again != settingTip);

        // Granted in the settings: the next return shows nothing.
        tap(again, "com_veldatix_sdk_permission_setting_tip_confirm");
        // Here storage is granted while away, so the next resume shows nothing and the earlier tip
        // stays the latest, closed.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        game.pause().resume();
        settle();
        assertEquals(again, ShadowDialog.getLatestDialog());
        assertFalse(again.isShowing());
    }

    @Test
    public void oneRefusalAmongSeveralPermissionsIsAFailure() {
        final List<String> results = new ArrayList<String>();
        PermissionUtils.checkPermissions(activity, new String[] {CAMERA, STORAGE}, new PermissionUtils.PermissionListener() {
            public void onGranted() { results.add("granted"); }
            public void onDenied() { results.add("denied"); }
        });
        tap(shown(), "com_veldatix_sdk_permission_request_confirm");
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.getFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42,
                new String[] {CAMERA, STORAGE}, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        settle();
        // The listener hears exactly once, with denied.
        assertEquals("[denied]", results.toString());
        // The login state flag stays false after the failed multi-permission check.
        assertFalse(PlatformSdk.getInstance().getLoginState().permissionGranted);
    }

    @Test
    public void returnWithoutARefusalForGoodShowsTheTipThatAsksAgain() {
        Dialog request = shown();
        // The request is closed without an answer, so no refusal for good is saved.
        request.dismiss();
        // Setting needCheckPermission makes the next resume check again; without the saved refusal
        // it shows the tip that asks again, not the settings tip.
        PlatformSdk.getInstance().getLoginState().needCheckPermission = true;
        game.pause().resume();
        Dialog tip = shown();
        assertTrue(tip instanceof PermissionTipDialog);
        tap(tip, "com_veldatix_sdk_permission_tip_confirm");
        answer(true, false);
        assertTrue(PlatformSdk.getInstance().getLoginState().permissionGranted);
    }
}
