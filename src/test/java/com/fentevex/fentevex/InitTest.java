package com.fentevex.fentevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;

import com.veldatix.sdk.inner.base.LoginResult;
import com.veldatix.sdk.inner.base.PayResult;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.platform.IListener;
import com.veldatix.sdk.inner.platform.PlatformSdk;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class InitTest extends GameHarness {

    @Test
    public void initReportsToUnityOnce() {
        assertTrue(activity.IsInit());
        assertEquals(1, unity().size());
        assertEquals("HG6kwanSDK.onInit()", unity().get(0));
    }

    /** A game whose facebook_app_id was left empty. */
    public static class BlankConfigActivity extends Activity {
        @Override
        public Resources getResources() {
            Resources real = super.getResources();
            return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.facebook_app_id ? "" : super.getString(id);
                }
            };
        }
    }

    @Test
    public void emptyConfigValueReportsMinus100AndStopsInit() throws Exception {
        resetSdk();
        final List<String> results = new ArrayList<String>();
        PlatformSdk.getInstance().addListener(new IListener() {
            public void onInit() { results.add("onInit"); }
            public void onLoginResult(LoginResult loginResult) { }
            public void onLogout() { }
            public void onPayResult(PayResult payResult) { }
            public void onSubmitExtraDataResult() { }
            public void onResult(int code, String msg) { results.add(code + "|" + msg); }
        });
        Activity game = Robolectric.buildActivity(BlankConfigActivity.class).setup().get();
        PlatformSdk.getInstance().init2(game, "YOUR_APP_ID", "YOUR_APP_KEY");
        settle();
        assertEquals("[-100|facebook_app_id must not be empty]", results.toString());
        assertFalse(PlatformSdk.getInstance().isInitialized());
        assertNull(ControlUI.dialog);
    }
}
