/*
 * Robolectric tests for device-side behavior: installing a finished download, the tip dialog, and
 * the game activity's handling of keys and touches. Download completion is simulated with a
 * DOWNLOAD_COMPLETE broadcast followed by settle().
 */
package com.fentevex.fentevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.veldatix.sdk.inner.ui.ScreenInfo;
import com.veldatix.sdk.inner.ui.login.LoginMainDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DeviceTest extends GameHarness {

    private void downloadComplete(long id) {
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
    }

    @Test
    public void finishedDownloadOfACachedIdIsInstalled() {
        // Only ids present in ScreenInfo.downloadFiles lead to an install; id 8 is not there, so
        // nothing starts.
        ScreenInfo.downloadFiles.put(7L, "game-2.apk");
        downloadComplete(8L);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        downloadComplete(7L);
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name resolves to the download folder on external storage, and the id is removed
        // once used.
        assertEquals(Environment.getExternalStorageDirectory() + "/download/game-2.apk", install.getData().getPath());
        assertFalse(ScreenInfo.downloadFiles.containsKey(7L));
    }

    @Test
    public void tipDialogShowsTheMessageUntilConfirmed() {
        activity.Login();
        // The tip is shown from the login dialog, and ShadowDialog then finds it as the latest
        // dialog.
        awaitDialog(LoginMainDialog.class).showTipDialog("Server maintenance at 3:00");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("Server maintenance at 3:00", ((TextView) view(tip, "tv_tip_content")).getText().toString());
        tap(tip, "btn_tip");
        assertFalse(tip.isShowing());
    }

    @Test
    public void keysAndTouchesGoToTheGame() {
        long now = SystemClock.uptimeMillis();
        // Both halves of a back press are consumed without finishing the activity.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        // A touch at 10,10 is reported as handled.
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }
}
