/*
 * Extends the map activity base so that the object held in slidingHelper takes part in the
 * lifecycle. It is created before super.onCreate, receives saved state after onPostCreate and when
 * saving, and is handed every content view. It is also consulted first for key-up and used as a
 * fallback in findViewById. All setContentView overloads lead into the three-argument one.
 */
package net.synero.shzh.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.a;

public abstract class SlidingBaiduMapActivity extends BaseBaiduMapActivity {
	private a slidingHelper;

	public final void attachSlidingView(View view) {
		ViewGroup.LayoutParams localLayoutParams = new ViewGroup.LayoutParams(
				-1, -1);
		this.slidingHelper.b(view);
	}

	public final SlidingMenu getSlidingMenu() {
		return this.slidingHelper.c();
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		return v != null ? v : this.slidingHelper.a(id);
	}

	public final void toggleSlidingMenu() {
		this.slidingHelper.b();
	}

	@Override
	public void onCreate(Bundle bundle) {
		// The helper must exist before super.onCreate, because a content view set during creation
		// reaches the overridden setContentView, which uses the helper.
		this.slidingHelper = new a(this);
		this.slidingHelper.a();
		super.onCreate(bundle);
	}

	@Override
	public boolean onKeyUp(int paramInt, KeyEvent e) {
		boolean ret = this.slidingHelper.b(paramInt);
		// When the helper reports the key as handled, the activity's own key-up handling is
		// skipped.
		return !ret ? super.onKeyUp(paramInt, e) : ret;
	}

	@Override
	public void onPostCreate(Bundle paramBundle) {
		super.onPostCreate(paramBundle);
		this.slidingHelper.a(paramBundle);
	}

	@Override
	protected void onSaveInstanceState(Bundle paramBundle) {
		super.onSaveInstanceState(paramBundle);
		this.slidingHelper.b(paramBundle);
	}

	@Override
	public void setContentView(int paramInt) {
		setContentView(getLayoutInflater().inflate(paramInt, null));
	}

	@Override
	public void setContentView(View paramView) {
		ViewGroup.LayoutParams localLayoutParams = new ViewGroup.LayoutParams(
				-1, -1);
		// A value of -1 in both directions is MATCH_PARENT, so the view fills the window.
		setContentView(paramView, localLayoutParams);
	}

	@Override
	public void setContentView(View paramView,
			ViewGroup.LayoutParams paramLayoutParams) {
		super.setContentView(paramView, paramLayoutParams);
		this.slidingHelper.a(paramView);
	}
}
