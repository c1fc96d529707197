/*
 * Splash screen that shows the start layout, then after 2000 ms finishes itself and opens
 * LoginActivity.
 */
package net.synero.shzh.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.synero.shzh.R;

public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.start);

		// Created in onCreate, so the delayed message is handled on the UI thread.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				StartActivity.this.finish();
				Intent intent = new Intent(StartActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}.sendEmptyMessageDelayed(0, 2000);
	}

}
