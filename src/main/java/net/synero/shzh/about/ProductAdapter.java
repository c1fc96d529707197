/*
 * Adapts a JSON array of product objects to image views for the about screen's grid. getView looks
 * up the file name from each item's IMGURL in the network image directory, where AboutActivity
 * downloads it, and falls back to a placeholder image. The item JSON is stored as the view's tag
 * for the click handler.
 */
package net.synero.shzh.about;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.IOException;

import net.synero.exview.gridview.MenuImage;
import net.synero.shzh.R;
import net.synero.shzh.common.ShzhCommon;
import net.synero.util.FileChecker;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductAdapter extends BaseAdapter {
	private Context context;
	private JSONArray items;

	private String imageDir;

	public ProductAdapter(Context paramContext, JSONArray paramJSONArray) {
		this.context = paramContext;
		this.items = paramJSONArray;
		imageDir = ShzhCommon.getNetImageDir(paramContext);
	}

	private Drawable loadPlaceholder() {
		Drawable drawable = null;

		try {
			Bitmap bm = BitmapFactory.decodeStream(
					this.context.getAssets().open("about_nopic.png"));
			drawable = new BitmapDrawable(bm);
		} catch (IOException localIOException) {
			drawable = this.context.getResources().getDrawable(
					R.drawable.about_nopic);
		}
		return drawable;
	}

	public final int getCount() {
		// A null array, as from a response without LIST, shows an empty grid.
		return items == null ? 0 : items.length();
	}

	public final Object getItem(int paramInt) {
		return this.items.optJSONObject(paramInt);
	}

	public final long getItemId(int paramInt) {
		return 0L;
	}

	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		View view;
		if (paramView == null) {
			view = View.inflate(this.context, R.layout.about_productitem, null);
		} else {
			view = paramView;
		}

		JSONObject localJSONObject = (JSONObject) getItem(paramInt);
		String imageUrl = localJSONObject.optString("IMGURL", "");
		// The inflated layout's root must be a MenuImage, since new and recycled views are cast
		// directly.
		MenuImage localImageView = (MenuImage) view;
		String sdcard = this.imageDir + "/"
				+ FileChecker.getFileName(imageUrl);
		Drawable drawable = null;
		// A missing or invalid file, or one Drawable cannot decode, leads to the placeholder.
		if (FileChecker.isFileValid(sdcard)) {// 查找sdcard
			drawable = Drawable.createFromPath(sdcard);
		}
		if (drawable == null) {
			drawable = loadPlaceholder();
		}
		localImageView.setImageDrawable(drawable);
		view.setTag(localJSONObject);
		return view;
	}
}
