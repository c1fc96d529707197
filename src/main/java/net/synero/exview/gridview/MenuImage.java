/*
 * Image view that lays a translucent black filter over its picture while pressed and removes it on
 * release.
 */
package net.synero.exview.gridview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Menu icon that darkens while pressed.
 */
public class MenuImage extends ImageView {

	public MenuImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (pressed) {
			// Alpha 0x60 is 96 of 255, about 38% black.
			setColorFilter(Color.argb(0x60, 0, 0, 0));
		} else {
			clearColorFilter();
		}
	}
}
