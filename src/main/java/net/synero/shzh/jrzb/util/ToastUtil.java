/*
 * Shows one shared Toast and hides it after hideDelay milliseconds through a Handler. A new call
 * reuses a visible toast, replaces its text and restarts the timer, because the pending hideTask
 * is removed first.
 */
package net.synero.shzh.jrzb.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 定制Toast提示框,自动消失。
 *
 */
public final class ToastUtil {
	static Toast toast = null;
	private static Handler handler = new Handler();
	private static Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			toast.cancel();
			toast = null;
		}
	};

	public static void showToast(Context context, int resId, int hideDelay) {
		String text = context.getResources().getString(resId);
		showToast(context, text, hideDelay);
	}

	public static void showToast(Context context, String text, int hideDelay) {
		handler.removeCallbacks(hideTask);
		if (toast != null) {
			toast.setText(text);
		} else {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		}
		handler.postDelayed(hideTask, hideDelay);
		toast.show();
	}
}
