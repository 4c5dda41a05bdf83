package com.valvotra.benteacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：标题、内容和两个按钮。按钮不会自行关闭对话框，由它的监听决定。
 */
public class DialogBuilder {

	private Dialog dialog;
	private TextView title;
	private TextView message;
	private Button positive;
	private Button negative;

	private DialogBuilder(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The views take the dialog's own theme, so their text reads on its background.
		context = dialog.getContext();

		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		title = new TextView(context);
		title.setTextSize(18);
		layout.addView(title);
		message = new TextView(context);
		message.setPadding(0, padding, 0, padding);
		layout.addView(message);

		LinearLayout buttons = new LinearLayout(context);
		negative = new Button(context);
		buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		positive = new Button(context);
		buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		dialog.setContentView(layout);
	}

	public static DialogBuilder builder(Context context) {
		return new DialogBuilder(context);
	}

	public DialogBuilder setTitle(String text) {
		title.setText(text);
		return this;
	}

	public DialogBuilder setMessage(String text) {
		message.setText(text);
		return this;
	}

	public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
		return button(positive, text, listener);
	}

	public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
		return button(negative, text, listener);
	}

	private DialogBuilder button(Button button, String text, View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(listener);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
