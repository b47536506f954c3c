/*
 * Base Dialog that sizes its window from ScreenInfo according to the dialog kind, and gives
 * subclasses shared layout helpers and small popups. On first show, super.show() runs onCreate,
 * which clears the title and background, blocks cancelling, and calls calculateSize. That fills
 * dialogWidth, dialogHeight and scaleFactor, which show then copies into the window attributes.
 * ScreenInfo.initScreenInfo therefore has to run before the first show; otherwise the sizes are
 * zero. scaleBy turns design values into sizes that follow the dialog's diagonal. The treaty, tip
 * and pay-result popups are separate plain Dialogs built from layouts that ResUtil finds by name.
 */
package com.veldatix.sdk.inner.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldatix.sdk.inner.utils.SdkUtils;

public class BaseDialog extends Dialog {
	public enum TYPE {
		LOGIN_DIALOG, PAY, LOADING_DIALOG
	}

	protected TYPE type;
	protected Context context;
	/**
	 * The array reference is final, but its single element can still be changed.
	 */
	public final boolean[] dismissible = { true };
	/**
	 * All three are zero until calculateSize runs from onCreate.
	 */
	protected float dialogWidth, dialogHeight, scaleFactor;
	/**
	 * The landscape login dialog uses widthRatioSmall and heightRatio; the portrait one uses
	 * widthRatioLarge and innerWidthRatio.
	 */
	protected final float widthRatioSmall = 0.7f;
	protected final float widthRatioLarge = 0.9f;
	protected final float heightRatio = 0.68f;
	protected final float innerWidthRatio = 0.7f;
	protected final float halfRatio = 0.5f;
	protected final float buttonRatio = 0.85f;
	protected final float marginRatio = 0.5f;
	protected final float contentWidthRatio = 0.9f;
	protected final float contentHeightRatio = 0.9f;
	protected final float payWidthRatio = 0.9f;
	protected final float payHeightRatio = 0.9f;
	protected final float iconRatio = 0.4f;
	protected final float loadingRatio = 0.8f;
	protected final float maxRatio = 0.95f;
	/**
	 * fixedHeightPx is the loading dialog's height in raw pixels, with no density scaling.
	 */
	public final int fixedWidthPx = 370;
	public final int fixedHeightPx = 120;
	public final int iconSizePx = 120;
	public final float smallRatio = 0.48f;
	public final float mediumRatio = 0.858f;
	public final float overscaleRatio = 1.05f;
	public final float compactRatio = 0.73f;
	public final float wideRatio = 0.816f;
	public final float largeRatio = 1.4f;
	public final float tallRatio = 0.622f;
	protected final float titleTextSize = 14f;
	protected final float bodyTextSize = 14f;
	protected final float buttonTextSize = 13f;
	protected final float smallPaddingDp = 8f;
	protected final float paddingDp = 10f;
	protected final float tinyPaddingDp = 7.5f;
	private boolean passwordShown = true;
	protected int offsetX = 0;
	protected int offsetY = 0;
	/**
	 * Setting this on a view makes the view clickable while the click itself does nothing.
	 */
	View.OnClickListener noOpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	/**
	 * The no-title feature has to be requested before any content is set; requesting it afterwards
	 * throws.
	 */
	public BaseDialog(TYPE type, Context context) {
		super(context);
		this.context = context;
		this.type = type;
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Example, landscape at 1920 px wide: the width is 1920 × 0.7 = 1344 and the height is
	 * (int)(1344 × 0.68) = 913. Portrait at 1080 px wide gives 972 by 680.
	 */
	private void calculateSize() {
		switch (type) {
			case LOGIN_DIALOG:
				// 0 = 横屏
				if (ScreenInfo.orientation == 0) {
					dialogWidth = (int) (ScreenInfo.screenWidth * widthRatioSmall);
					dialogHeight = (int) (dialogWidth * heightRatio);
				} else {
					dialogWidth = (int) (ScreenInfo.screenWidth * widthRatioLarge);
					dialogHeight = (int) (dialogWidth * innerWidthRatio);
				}
				break;
			case PAY:
				dialogWidth = ScreenInfo.screenWidth;
				dialogHeight = ScreenInfo.screenHeight;
				break;
			case LOADING_DIALOG:
				// This case runs on into default, which only breaks.
				dialogWidth = ScreenInfo.screenWidth;
				dialogHeight = fixedHeightPx;
			default:
				break;
		}
		// Pixels divided by dpi give the diagonal in inches, and the result is half of that. For
		// 1344 × 913 at 480 dpi, sqrt(2639905) ≈ 1624.8, divided by 480 ≈ 3.385, halved ≈ 1.69. If
		// ScreenInfo was never initialised, this is 0/0, which is NaN.
		scaleFactor = (float) Math.sqrt(dialogWidth * dialogWidth + dialogHeight * dialogHeight) / ScreenInfo.densityDpi / 2;
	}

	/**
	 * A width of 0 with a weight lets a horizontal LinearLayout share the width by weight.
	 */
	protected LinearLayout.LayoutParams createHorizontalParams(float weight) {
		return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
	}

	protected LinearLayout.LayoutParams createVerticalParams(float weight) {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
	}

	/**
	 * The weight sum is 2 + weight and only the image carries weight. With weight 1, the image
	 * gets a third of the height and gravity centres it.
	 */
	protected LinearLayout createImageLayout(int resId, float weight, Context ctx) {
		LinearLayout mainLayout = new LinearLayout(ctx);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.setWeightSum(2.0F + weight);
		ImageView img = new ImageView(ctx);
		img.setImageBitmap(BitmapFactory.decodeResource(ctx.getResources(), resId));
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		LinearLayout.LayoutParams params = createVerticalParams(weight);
		mainLayout.addView(img, params);
		return mainLayout;
	}

	/**
	 * Not cancelable means neither back nor an outside tap closes the dialog; subclasses must
	 * dismiss it themselves.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setDimAmount(0F);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		calculateSize();
	}

	@Override
	public void show() {
		// super.show() runs onCreate on the first show, so the sizes are already computed when
		// they are copied into the window attributes.
		super.show();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) dialogWidth;
		lp.height = (int) dialogHeight;
		getWindow().setAttributes(lp);
	}

	/**
	 * Example: with scaleFactor 1.69, scaleBy(14) ≈ 23.7.
	 */
	public float scaleBy(float value) {
		return value * scaleFactor;
	}

	/**
	 * 服务协议
	 */
	public void showTreatyDialog() {
		// This is a new plain Dialog and not this one. Its no-title feature must be requested
		// before setContentView.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SdkUtils.setImmersiveMode(dialog);
		dialog.setContentView(ResUtil.getResId("com_veldatix_sdk_treaty", "layout"));
		Button btnOk = (Button) dialog.findViewById(ResUtil.getResId("btn_treaty", "id"));
		TextView treatyContent = (TextView) dialog.findViewById(ResUtil.getResId(
				"tv_treaty_content", "id"));
		// If the layout lacks tv_treaty_content, findViewById returns null and this call throws.
		treatyContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		// The asset text is rendered as HTML, so tags in it format the text instead of showing
		// literally.
		treatyContent.setText(Html.fromHtml(SdkUtils.readAssetText(context, "VeldaTixPrivacyPolicy")));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog.isShowing()) dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void togglePasswordVisibility(EditText editText, ImageView switchIcon) {
		// passwordShown starts true, so the first call masks the text and shows the "see" icon.
		// After that, it is true while the text shows in clear and false while it is masked.
		if (!passwordShown) {
			// Clear-text mode: the characters show as typed.
			editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			//使光标停留在文本末尾
			editText.setSelection(editText.getText().toString().length());
			switchIcon.setImageResource(ResUtil.getResId("com_veldatix_sdk_password_hide", "drawable"));
			passwordShown = !passwordShown;
		} else {
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			editText.setSelection(editText.getText().toString().length());
			switchIcon.setImageResource(ResUtil.getResId("com_veldatix_sdk_password_see", "drawable"));
			passwordShown = !passwordShown;
		}
	}

	/**
	 * <b>功能描述:</b>向玩家显示文字提示
	 * 
	 * @param message
	 *            提示文本信息
	 */
	public void showTipDialog(String message) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SdkUtils.setImmersiveMode(dialog);
		dialog.setContentView(ResUtil.getResId("com_veldatix_sdk_tip", "layout"));
		Button ok = (Button) dialog.findViewById(ResUtil.getResId("btn_tip", "id"));
		TextView content = (TextView) dialog.findViewById(ResUtil.getResId(
				"tv_tip_content", "id"));
		TextView tvTime = (TextView) dialog.findViewById(ResUtil.getResId(
				"tv_tip_time", "id"));
		content.setText(message);
		// Lets a long message scroll inside the TextView rather than being cut off.
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog.isShowing()) dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 支付成功弹出框
	 */
	protected void showPaySuccessDialog() {
		// The popup has no button. A new thread sleeps 1000 ms and then dismisses it; if that
		// thread is interrupted, the dismiss is skipped and the popup stays open.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SdkUtils.setImmersiveMode(dialog);
		dialog.setContentView(ResUtil.getResId("com_veldatix_sdk_web_pay_success", "layout"));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					dialog.dismiss();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 支付失败弹出框
	 */
	protected void showPayFailureDialog() {
		// Same one-second timed popup as the success dialog, using the failure layout.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SdkUtils.setImmersiveMode(dialog);
		dialog.setContentView(ResUtil.getResId("com_veldatix_sdk_web_pay_failure", "layout"));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					dialog.dismiss();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
