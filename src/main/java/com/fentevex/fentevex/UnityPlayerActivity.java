/*
 * Hosts a Unity player as the activity's whole content view and connects it to the singleton SDK.
 * onCreate registers one listener, then starts Init. The listener's callbacks set isInit and
 * forward SDK results to Unity as UnitySendMessage calls aimed at the game object named in
 * callUnityFuncTargetGameObjectName. Init, Login, Logout, Pay, SubmitInfo and IsInit are the calls
 * the game side makes into the SDK, and Pay and SubmitInfo first pack their arguments into a
 * JSONObject. Lifecycle calls, activity results and input events are passed on to the SDK, to the
 * player, or to both.
 */
package com.fentevex.fentevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;
import com.veldatix.sdk.VeldaTixListener;
import com.veldatix.sdk.VeldaTixSDK;
import com.veldatix.sdk.inner.base.LoginResult;
import com.veldatix.sdk.inner.base.PayResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity
{	
	
	/**
	 * Set in onCreate, and used by every lifecycle and input override below; onDestroy calls quit
	 * on it.
	 */
	protected  UnityPlayer mUnityPlayer; 

	/**
	 * The single object kept by VeldaTixSDK.getInstance, so the listener set on it in onCreate
	 * replaces any listener set before.
	 */
	private final VeldaTixSDK sdk = VeldaTixSDK.getInstance();
	/**
	 * Lets Init hand this activity to wdInital.
	 */
	private Activity mActivity = this;
	//回调GameObject对象
	private String callUnityFuncTargetGameObjectName = "HG6kwanSDK";
	/**
	 * Becomes true only in the onInit callback and is never reset; IsInit reports it.
	 */
	private boolean isInit = false;
	/**
	 * appID and appKey go unchanged to wdInital on every Init call.
	 */
	private String appID = "YOUR_APP_ID";
	private String appKey = "YOUR_APP_KEY";
	/**
	 * Counts retries after code -100. With the post-increment test, the values 0, 1 and 2 pass and
	 * 3 fails, so the retry path calls Init three times at most.
	 */
	private int initRetries = 0;

	/**
	 * The title feature is requested before super.onCreate and setContentView, because window
	 * features must be set before content is added.
	 */
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBX_8888);
	
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		// Any exception from setting the listener or from the first Init is printed and swallowed,
		// so the player still shows even if the SDK is not set up.
		try {
			// Registered before Init runs, so callbacks produced by that first Init reach this
			// listener.
			sdk.wdSetListener(new VeldaTixListener() {
						@Override
						public void onInit() {
							 isInit = true;
							 printLog("初始化成功");
							 // Unity receives an empty message string here, because the
							 // one-argument callUnityFunc passes null.
							 callUnityFunc("onInit");
						}

						@Override
						public void onLoginResult(LoginResult loginResult) {
					        // The sid is sent to Unity as the LoginSuccess message.
					        String sid = loginResult.getSid();
				            printLog("登录成功,VeldatixToken:"+sid);
							callUnityFunc("LoginSuccess",sid);
						}
						@Override
						public void onLogout() {
				            printLog("注销成功");
							callUnityFunc("LogoutSuccess");
						}
						@Override
						public void onPayResult(PayResult payResult) {
				            printLog("支付成功,orderID:"+payResult.getOrderId());
							callUnityFunc("PaySuccess",payResult.getOrderId());
						}
				// Submit results are only received here; nothing is forwarded to Unity.
				@Override
				public void onSubmitExtraDataResult() {

				}

				@Override
				public void onResult(int code, String msg) {
					printLog("结果号:"+code+" 消息:"+msg);
					// -400 and -200 go to LoginFail, and -300 goes to PayFail, each with the text
					// "code|msg", e.g. "-300|" + msg. -100 re-runs Init, at most 3 times.
					// Any other code is only logged.
					switch (code) {
						case -400:
							callUnityFunc("LoginFail", code+"|"+msg);
							break;
						case -200:
							callUnityFunc("LoginFail", code+"|"+msg);
							break;
						case -300:
							callUnityFunc("PayFail", code+"|"+msg);
							break;
						case -100:
							// initialisation failed: try again, a few times at most
							if (initRetries++ < 3) {
								Init();
							}
							break;
					}
				}
			});
			Init();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The SDK is told about the destroy before the player quits and before super.onDestroy runs.
	 */
	@Override protected void onDestroy ()
	{	
		
		sdk.onActivityDestroy();
		mUnityPlayer.quit();
		super.onDestroy();
	}

	
	/**
	 * The SDK is told first, then super runs, and the player is paused last; onResume follows the
	 * same order.
	 */
	@Override protected void onPause()
	{	
		sdk.onActivityPause();
		super.onPause();
		mUnityPlayer.pause();
	}
	/**
	 * The SDK always sees the result, but super gets it only when isHandleActivityResult reports
	 * that the SDK did not take it.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data){
		sdk.onActivityResult(requestCode,resultCode,data);
		if (!sdk.isHandleActivityResult(requestCode,resultCode,data)){
			super.onActivityResult(requestCode,resultCode,data);
		}
	}
	@Override protected void onResume()
	{
		sdk.onActivityResume();
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	/**
	 * Only ACTION_MULTIPLE events are injected here. Other key events take the normal dispatch
	 * path, which can reach onKeyDown and onKeyUp below.
	 */
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Every key-up and key-down event goes to the player, and the player's return value says
	 * whether it was consumed.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	/**
	 * Touch and generic motion events go to the player in the same way as keys.
	 */
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	/**
	 * Runs from onCreate and again from the -100 retry path, always with the same appID and
	 * appKey; the log line is written after the call.
	 */
	public void Init(){
		sdk.wdInital(mActivity,appID,appKey);
		printLog("Init");
	}
	/**
	 * Login and Logout return nothing useful: their outcome arrives later through onLoginResult,
	 * onLogout or onResult.
	 */
	public void Login(){
		sdk.wdLogin();
		printLog("Login");
	}
	public void Logout(){
		sdk.wdLogout();
		printLog("Logout");
	}
    /**
     * price is stored as a JSON number and payNotifyUrl under the key notifyURL. If put throws,
     * for example for a NaN or infinite price, wdPay is skipped and Unity gets no PaySuccess or
     * PayFail from this attempt.
     */
    public void Pay( String productID ,
					 String productName ,
					 String currencyType ,
					 float price ,
					 String serverID ,
					 String serverName ,
					 String roleID ,
					 String roleName,
					 int roleLevel ,
					 String payNotifyUrl ,
					 String extension ){
		JSONObject paramJson =  new JSONObject();
		try {
			paramJson.put("serverId", serverID);
			paramJson.put("serverName", serverName);
			paramJson.put("roleId", roleID);
			paramJson.put("roleName", roleName);
			paramJson.put("roleLevel", roleLevel);
			paramJson.put("price", price);
			paramJson.put("productId", productID);
			paramJson.put("productName", productName);
			paramJson.put("currencyType", currencyType);
			paramJson.put("notifyURL", payNotifyUrl);
			paramJson.put("extension", extension);
			sdk.wdPay(paramJson);
			printLog("Pay");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike Pay, this takes serverID as an int and roleLevel as a String, and stores both as
	 * given; dataType goes under the key type.
	 */
	public void SubmitInfo(int dataType,
						   int serverID ,
						   String serverName ,
						   String payLevel ,
						   String roleID ,
						   String roleName ,
						   String roleLevel ,
						   String extension ){
		JSONObject paramJson =  new JSONObject();
		try {
			paramJson.put("type", dataType);
			paramJson.put("serverId", serverID);
			paramJson.put("serverName", serverName);
			paramJson.put("roleId", roleID);
			paramJson.put("roleName", roleName);
			paramJson.put("roleLevel", roleLevel);
			paramJson.put("payLevel", payLevel);
			paramJson.put("extension", extension);
			sdk.wdSubmitExtraData(paramJson);
			printLog("SubmitInfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean IsInit(){
		return isInit;
	}
	
	
	private void callUnityFunc(String function){
		callUnityFunc(function,null);
	}
	/**
	 * Always targets the one game object name held in callUnityFuncTargetGameObjectName.
	 */
	private void callUnityFunc(String function, String msg){
		// A null msg becomes "", so UnitySendMessage is never given null.
		if (msg == null) msg = "";
		UnityPlayer.UnitySendMessage(callUnityFuncTargetGameObjectName, function, msg);
	}
	
	/**
	 * printLog and printError share the tag "Unity SDK:", at debug and error level.
	 */
	private void printLog(String msg){
		Log.d("Unity SDK:", msg);
	}
	
	private void printError(String err){
		Log.e("Unity SDK:", err);
	}

	/**
	 * Returns the Base64 form of the SHA-1 digest of the first signing certificate. The result is
	 * 28 characters plus the newline that Base64.DEFAULT adds. It returns null if the package
	 * lookup fails, the algorithm is missing, or there are no signatures.
	 */
	private static String getFacebookKeyHash(Context context) {
		try {
			// GET_SIGNATURES is the flag that makes info.signatures filled in.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;

			for (Signature signature : signatures) {
				MessageDigest messageDigest;
				messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(signature.toByteArray());
				String keyhash = Base64.encodeToString(
						messageDigest.digest(), Base64.DEFAULT);
				Log.e("KeyHash", "KeyHash: " + keyhash);
				return keyhash;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("", "Name not found " + e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("", "No such an algorithm " + e.toString());
		}
		return null;

	}
}
