/*
 * Declares the six callbacks through which the SDK reports init, login, logout, payment, role
 * submission and coded results with a message.
 */
package com.veldatix.sdk.inner.platform;

import com.veldatix.sdk.inner.base.LoginResult;
import com.veldatix.sdk.inner.base.PayResult;

public interface IListener {
	void onInit();

	void onLoginResult(LoginResult loginResult);

	void onLogout();

	void onPayResult(PayResult payResult);

	void onSubmitExtraDataResult();

	void onResult(int code, String msg);
}
