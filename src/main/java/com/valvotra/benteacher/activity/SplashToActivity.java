/*
 * Shows a full-screen splash layout for three seconds, then replaces itself with the login screen.
 */
package com.valvotra.benteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.valvotra.benteacher.R;

public class SplashToActivity extends Activity {

	private static Handler handler = new Handler();

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			enterHome();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash);

	}

	@Override
	protected void onStart() {
		// The delay restarts on each onStart, and onStop removes the pending runnable. So leaving
		// early cancels the jump, and coming back waits a full 3000 ms again.
		handler.postDelayed(runnable, 3000);
		super.onStart();
	}

	@Override
	protected void onStop() {
		handler.removeCallbacks(runnable);
		super.onStop();
	}

	void enterHome() {

		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);

		// Finishing the splash keeps Back from returning to it.
		this.finish();
	}

}
