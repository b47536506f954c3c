/*
 * Exercises the SDK's Pay call and reads its outcome from Unity's PaySuccess and PayFail messages.
 * On the store path, the SDK starts the store's purchase screen for a result with the order id as
 * developerPayload. The test then answers that screen with a purchase built for the order. Setting
 * the server's pay state to "2" sends payment through a web PayDialog instead, whose close asks
 * about the order. Other tests cover a verification retried after the next login, role info
 * submission, and errors before login or on an empty product id.
 */
package com.fentevex.fentevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.veldatix.sdk.inner.ui.account.notice.VisitorWelcomeBackDialog;
import com.veldatix.sdk.inner.ui.pay.PayDialog;
import com.veldatix.sdk.inner.util.BillingHelper;
import com.veldatix.sdk.inner.utils.PayInfoCache;
import com.veldatix.sdk.inner.utils.SdkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PayTest extends GameHarness {

    private void pay(String productId) {
        // Every argument is fixed except the product id, so tests differ only in what they pass
        // for it.
        activity.Pay(productId, "60 gems", "USD", 0.99f, "1", "Server 1", "r1", "Hero", 3, "", "ext");
    }

    /** The order the store's purchase screen was opened for. */
    private String storeOrderId() {
        // peek leaves the started intent in place, so purchased can still take it afterwards.
        ShadowActivity.IntentForResult store = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(1001, store.requestCode);
        return store.intent.getStringExtra("developerPayload");
    }

    /** The store's screen answers with the purchase of gem_60 for the order. */
    private void purchased(String orderId) throws Exception {
        // get removes the started intent, so storeOrderId must be called before this; afterwards
        // it finds nothing.
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // The purchase always names gem_60 and echoes the order id, and its token is derived from
        // it: order "o5" gives "token-o5".
        String purchase = new JSONObject().put("productId", "gem_60").put("developerPayload", orderId)
                .put("purchaseToken", "token-" + orderId).toString();
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent()
                .putExtra(BillingHelper.RESPONSE_INAPP_PURCHASE_DATA, purchase)
                .putExtra(BillingHelper.RESPONSE_INAPP_SIGNATURE, "signature"));
    }

    @Test
    public void googlePlayPurchaseIsVerifiedAndLeavesTheCache() throws Exception {
        visitorLogin();
        pay("gem_60");
        String orderId = storeOrderId();
        purchased(orderId);
        assertEquals("HG6kwanSDK.PaySuccess(" + orderId + ")", await("HG6kwanSDK.Pay"));
        // Once verified, the order is removed from the pay cache.
        assertNull(PayInfoCache.getInstance().getPayInfo(orderId));
    }

    @Test
    public void payStateMessageWithAPercentSignStillOpensTheStore() {
        // The pay state message contains a percent sign; the store must still open for the order
        // the server created last.
        server.setPayStateMsg("10% more gems today");
        visitorLogin();
        pay("gem_60");
        assertEquals(server.lastOrderId(), storeOrderId());
    }

    @Test
    public void cancelledPurchaseFails() {
        visitorLogin();
        pay("gem_60");
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // A cancel carries no data intent.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertEquals("HG6kwanSDK.PayFail(-300|支付取消)", await("HG6kwanSDK.Pay"));
    }

    @Test
    public void unverifiedPurchaseIsVerifiedAgainAfterTheNextLogin() throws Exception {
        visitorLogin();
        // This local shadows the server field and keeps the real URL so it can be restored later.
        String server = System.getProperty("sdk.server");
        pay("gem_60");
        String orderId = storeOrderId();
        // The server cannot be reached while the purchase is verified.
        System.setProperty("sdk.server", "http://127.0.0.1:1");
        purchased(orderId);
        assertEquals("HG6kwanSDK.PayFail(-300|verify failed)", await("HG6kwanSDK.Pay"));
        // The unverified order stays in the saved "payInfos" string for a later retry.
        assertTrue(SdkUtils.getSavedString(activity, "payInfos").contains(orderId));

        // The address is restored before logging in again, so the retry can reach the server.
        System.setProperty("sdk.server", server);
        activity.Logout();
        activity.Login();
        // After logout, Login shows the visitor welcome-back dialog, and entering logs in again.
        tap(awaitDialog(VisitorWelcomeBackDialog.class), "btn_welcome_enter");
        await("HG6kwanSDK.LoginSuccess(");
        // await searches only after the LoginSuccess it consumed, so the retried verification must
        // report after that login.
        assertEquals("HG6kwanSDK.PaySuccess(" + orderId + ")", await("HG6kwanSDK.Pay"));
    }

    private PayDialog webPay() {
        // Pay state "2" makes the SDK show its web pay dialog instead of starting the store.
        server.setPayState("2");
        visitorLogin();
        pay("gem_60");
        return awaitDialog(PayDialog.class);
    }

    @Test
    public void webPayPaidOnThePageSucceedsWhenClosed() {
        PayDialog page = webPay();
        String orderId = server.lastOrderId();
        // Marking the order paid before closing turns the close into PaySuccess;
        // webPayClosedUnpaidFails closes without it and gets PayFail with unpaid.
        server.markPaid(orderId);
        tap(page, "iv_pay_close");
        assertEquals("HG6kwanSDK.PaySuccess(" + orderId + ")", await("HG6kwanSDK.Pay"));
        assertEquals(activity.getString(R.string.com_veldatix_sdk_web_pay_success), shownText());
    }

    @Test
    public void webPayClosedUnpaidFails() {
        tap(webPay(), "iv_pay_close");
        assertEquals("HG6kwanSDK.PayFail(-300|unpaid)", await("HG6kwanSDK.Pay"));
        assertEquals(activity.getString(R.string.com_veldatix_sdk_web_pay_failure), shownText());
    }

    private static String shownText() {
        // The result text is the first child of the first child of the latest dialog's content
        // view, so it depends on that layout.
        android.view.ViewGroup panel = (android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return ((TextView) ((android.view.ViewGroup) panel.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void roleInfoReachesTheServer() throws Exception {
        activity.SubmitInfo(5, 7, "Server 7", "0", "r7", "Hero", "1", "");
        visitorLogin();
        activity.SubmitInfo(2, 7, "Server 7", "3", "r7", "Hero", "12", "guild");
        settle();
        // Two roles reach the server; index 1 is the one submitted after login.
        assertEquals(2, server.roles().size());
        JSONObject role = new JSONObject(server.roles().get(1));
        assertEquals("r7", role.getString("roleID"));
        assertEquals("12", role.getString("roleLevel"));
        assertEquals("guild", role.getString("extends"));
        // SubmitInfo takes no uid, so the SDK fills it in itself.
        assertTrue(role.getString("uid").startsWith("u"));
    }

    @Test
    public void payAndRoleErrorPaths() {
        activity.SubmitInfo(2, 7, "Server 7", "3", "r7", "Hero", "12", "");
        pay("gem_60");
        // Without a login, the first Pay fails at once with Not logged in.
        assertEquals("HG6kwanSDK.PayFail(-300|Not logged in)", await("HG6kwanSDK.Pay"));
        pay("gem_60");
        settle();
        // logged searches the whole SDK log since start, so these results may come from any call
        // in this test.
        assertTrue(logged("结果号:-500"));
        assertTrue(logged("结果号:-600"));
        // Nothing from the role submission before login reaches the server.
        assertEquals(0, server.roles().size());
    }

    @Test
    public void emptyProductIdFails() {
        visitorLogin();
        pay("");
        // An empty product id is refused with a PayFail before the store is opened.
        assertEquals("HG6kwanSDK.PayFail(-300|productId must not be empty)", await("HG6kwanSDK.Pay"));
    }

    private static boolean logged(String text) {
        // SDK results use this tag, which differs from the "Unity" tag that unity() reads.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity SDK:")) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
