/*
 * Shows an order's payment page in a WebView and, when the user closes it, asks the server whether
 * the order was paid. The close icon starts a QueryThread, which calls queryPay off the UI thread
 * and posts the server's code to messageHandler. The handler runs on the thread that created the
 * dialog, dismisses the dialog, and then reports either a PayResult built from the order or an
 * error with code -300. The order and URL are fixed at construction.
 */
package com.veldatix.sdk.inner.ui.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldatix.sdk.inner.base.PayOrder;
import com.veldatix.sdk.inner.base.PayResult;
import com.veldatix.sdk.inner.json.JsonEnvelope;
import com.veldatix.sdk.inner.log.LogUtil;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.service.PayService;
import com.veldatix.sdk.inner.ui.BaseDialog;
import com.veldatix.sdk.inner.ui.ResUtil;
import com.veldatix.sdk.inner.utils.SdkUtils;

/**
 * Web pay: the order's pay_url in a WebView. Closing it asks the server on QueryThread whether the
 * order was paid, and messageHandler reports the answer.
 */
public class PayDialog extends BaseDialog {
    private final PayOrder order;
    private final String payUrl;
    private final PayService payService = new PayService();
    /**
     * Written by QueryThread from the server's msg and read by messageHandler when the answer is
     * not a success; stays "" when no state came back in the first query.
     */
    private String errorMessage = "";

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ControlUI.getInstance().dismissDialog();
            // msg.what is the server code: 1 means paid. 0, which also covers a failed or empty
            // query, and any other value mean not paid.
            if (msg.what == 1) {
                showPaySuccessDialog();
                // The result copies the order's fields, so the game gets back the same uid, price,
                // product, order id and extension the order was made with.
                PayResult result = new PayResult();
                result.setUid(order.getUid());
                result.setPrice(order.getPrice());
                result.setProductId(order.getProductId());
                result.setOrderId(order.getOrderId());
                result.setPayType(order.getPayType());
                result.setCurrencyType(order.getCurrencyType());
                result.setExtension(order.getExtension());
                PlatformSdk.getInstance().onPaySuccess(result);
            } else {
                showPayFailureDialog();
                PlatformSdk.getInstance().onError(-300, errorMessage);
            }
        }
    };

    public PayDialog(Context context, PayOrder order, String payUrl) {
        super(TYPE.PAY, context);
        this.order = order;
        this.payUrl = payUrl;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("com_veldatix_sdk_pay", "layout"));
        SdkUtils.setImmersiveMode(this);
        WebView webView = (WebView) findViewById(ResUtil.getResId("wv_pay", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links and redirects of the pay page inside this WebView
        // instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(payUrl);
        findViewById(ResUtil.getResId("iv_pay_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new query thread, keeping the network call off the UI thread.
                new QueryThread().start();
            }
        });
    }

    private class QueryThread extends Thread {
        @Override
        public void run() {
            int code = 0;
            try {
                JsonEnvelope envelope = payService.queryPay(order.getOrderId());
                if (envelope.state != null) {
                    code = envelope.state.optInt("code", 0);
                    errorMessage = envelope.state.optString("msg");
                }
            } catch (Exception e) {
                LogUtil.e("queryPay:" + e);
            }
            // Sent whether the query worked or not, so the dialog is dismissed and a result
            // reported in both cases.
            messageHandler.sendEmptyMessage(code);
        }
    }
}
