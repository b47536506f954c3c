/*
 * Checks SDK start-up as the game sees it. A normal start must send exactly one init message to
 * Unity. A blank configured value must keep the SDK uninitialised after repeated attempts and
 * leave no dialog. A server that refuses every request must still let init finish.
 */
package com.fentevex.fentevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.server.SdkServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InitTest extends GameHarness {

    @Test
    public void initReportsToUnityOnce() {
        assertTrue(activity.IsInit());
        // The harness's await already consumed the init message, but unity() reads the whole Unity
        // log. A size of one therefore means no other message, such as a second onInit, was sent.
        assertEquals(1, unity().size());
        assertEquals("HG6kwanSDK.onInit()", unity().get(0));
    }

    /** A game whose facebook_app_id was left empty. */
    public static class BlankConfigGame extends UnityPlayerActivity {
        @Override
        public Resources getResources() {
            Resources real = super.getResources();
            return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override
                public String getString(int id) {
                    // Only the facebook_app_id lookup is blanked; every other string id falls
                    // through to the real resources, so the failure can come only from that one
                    // value.
                    return id == R.string.facebook_app_id ? "" : super.getString(id);
                }
            };
        }
    }

    @Test
    public void emptyConfigValueReportsMinus100AndInitIsTriedAgainAFewTimes() throws Exception {
        // startGame has already initialised the SDK for the harness's activity; clearing the
        // singletons again makes this second activity start as if in a new process.
        resetSdk();
        UnityPlayerActivity game = Robolectric.buildActivity(BlankConfigGame.class).setup().get();
        settle();
        List<String> results = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity SDK:")) {
            if (item.msg.startsWith("结果号")) {
                results.add(item.msg);
            }
        }
        // These results are logged under the "Unity SDK:" tag, not the "Unity" tag that unity()
        // reads. Exactly four identical -100 lines are expected.
        assertEquals(Collections.nCopies(4, "结果号:-100 消息:facebook_app_id must not be empty"), results);
        assertFalse(game.IsInit());
        assertFalse(PlatformSdk.getInstance().isInitialized());
        assertNull(ControlUI.dialog);
    }

    @Test
    public void initFinishesWhenTheServerRefusesIt() throws Exception {
        // A server that knows another app key refuses every request with code 0.
        server.stop();
        server = new SdkServer("ANOTHER_APP_KEY");
        System.setProperty("sdk.server", server.start());
        resetSdk();
        // The fresh SDK is started after sdk.server was pointed at the refusing server, so every
        // request of its init goes there.
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        await("HG6kwanSDK.onInit(");
        assertTrue(game.IsInit());
    }
}
