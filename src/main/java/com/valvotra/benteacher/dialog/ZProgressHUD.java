package com.valvotra.benteacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的小对话框：转圈和一行文字
 */
public class ZProgressHUD extends Dialog {

	/**
	 * Spinner types 0, 1 and 2: small, normal and large.
	 */
	private static final int[] SPINNERS = { android.R.attr.progressBarStyleSmall,
			android.R.attr.progressBarStyle, android.R.attr.progressBarStyleLarge };

	private LinearLayout layout;
	private TextView message;

	private ZProgressHUD(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		// The views take the dialog's own theme, so the text reads on its background.
		context = getContext();

		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		message = new TextView(context);
		message.setPadding(padding, 0, 0, 0);
		layout.addView(message);
		setContentView(layout);
	}

	public static ZProgressHUD getInstance(Context context) {
		return new ZProgressHUD(context);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setSpinnerType(int type) {
		layout.removeViewAt(0);
		layout.addView(new ProgressBar(getContext(), null, SPINNERS[type]), 0);
	}
}
