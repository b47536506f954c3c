package com.veldatix.sdk.inner.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.veldatix.sdk.inner.json.JsonEnvelope;
import com.veldatix.sdk.inner.log.LogUtil;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.service.SdkApiClient;
import com.veldatix.sdk.inner.ui.BaseDialog;
import com.veldatix.sdk.inner.ui.ResUtil;
import com.veldatix.sdk.inner.utils.SdkUtils;

/**
 * Base of the account forms. Views are looked up by name; the form's request runs on SubmitThread
 * and its answer comes back through messageHandler: code 1 calls onSuccess, anything else toasts
 * the server's message.
 */
public abstract class FormDialog extends BaseDialog implements View.OnClickListener {
    private final String layout;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JsonEnvelope envelope = (JsonEnvelope) msg.obj;
            if (msg.what == 1) {
                onSuccess();
            } else {
                PlatformSdk.getInstance().showToast(envelope == null || envelope.state == null
                        ? tip("com_veldatix_sdk_tip_error") : envelope.state.optString("msg"));
            }
        }
    };

    protected FormDialog(Context context, String layout) {
        super(TYPE.LOGIN_DIALOG, context);
        this.layout = layout;
    }

    /** Looks up the form's views. */
    protected abstract void bindViews();

    /** The form's request; it runs on the worker thread. */
    protected JsonEnvelope request(SdkApiClient client) {
        return null;
    }

    /** Runs on the UI thread when the server answered code 1. */
    protected void onSuccess() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId(layout, "layout"));
        SdkUtils.setImmersiveMode(this);
        bindViews();
    }

    /** The view with that id name, with this form as its click listener. */
    protected View view(String idName) {
        View view = findViewById(ResUtil.getResId(idName, "id"));
        view.setOnClickListener(this);
        return view;
    }

    protected String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    protected String tip(String name) {
        return context.getString(ResUtil.getResId(name, "string"));
    }

    /** Toasts the email or password rule that an input breaks; true when all are kept. */
    protected boolean checkInputs(String email, String... passwords) {
        if (email != null && !SdkUtils.isValidEmail(email)) {
            PlatformSdk.getInstance().showToast(tip("com_veldatix_sdk_tip_email_error"));
            return false;
        }
        for (String password : passwords) {
            if (!SdkUtils.isValidPassword(password)) {
                PlatformSdk.getInstance().showToast(tip("com_veldatix_sdk_tip_psd"));
                return false;
            }
        }
        return true;
    }

    protected void submit() {
        new SubmitThread().start();
    }

    private class SubmitThread extends Thread {
        @Override
        public void run() {
            JsonEnvelope envelope = null;
            int code = 0;
            try {
                envelope = request(PlatformSdk.getInstance().getApiClient());
                if (envelope != null && envelope.state != null) {
                    code = envelope.state.optInt("code", 0);
                }
            } catch (Exception e) {
                LogUtil.e("form request:" + e);
            }
            messageHandler.obtainMessage(code, envelope).sendToTarget();
        }
    }
}
