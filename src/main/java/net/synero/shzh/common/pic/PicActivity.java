/*
 * Runs the picture playback screen. onShow sets the image_play layout. onClose then reads a start
 * position and a cache flag from the APPEXT JSON in appInfo, builds a PlaybackController over the
 * window's decor view and starts loading. loadImages runs two jobs for urls[index]: the controller
 * prepares its cache folder and starts its own download, and a PicLoadTask fetches the list for
 * date and reports to the controller's result and empty listeners. The layout must be set before
 * onClose runs, or the controller cannot find its buttons.
 */
package net.synero.shzh.common.pic;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.adapter.OptionListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class PicActivity extends BaseActivity {
	/**
	 * loadImages reads urls[index], so urls must hold an entry at index before onClose runs; with
	 * the empty default array that read throws.
	 */
	public String[] names = new String[] {};
	public String[] urls = new String[] {};

	protected int index = 0;

	/**
	 * Holds the last popup built by showTypePopup, which only builds and stores it; dismissPopup
	 * skips the call while this is still null.
	 */
	public PopupWindow popupWindow;

	protected PlaybackController playback;

	/**
	 * Passed to the controller's own download task and also as the only parameter of the
	 * PicLoadTask.
	 */
	protected String date = "";

	protected String startTime = "2011-09-11 00:00";
	protected String endTime = "2011-09-14 00:00";

	protected PicLoadTask loader;

	@Override
	public final void onOpen() {
	}

	public final void showTypePopup(OptionListAdapter dropDownAdapter) {
		View popView = View.inflate(this, R.layout.image_popwin, null);

		PopupWindow p = new PopupWindow(popView, getResources()
				.getDimensionPixelSize(R.dimen.picpop_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		p.setBackgroundDrawable(new BitmapDrawable());
		p.setFocusable(true);
		p.setOutsideTouchable(true);

		ListView lvListType = (ListView) popView.findViewById(R.id.lvListType);
		lvListType.setOnItemClickListener(itemClickListener);
		lvListType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvListType.setAdapter(dropDownAdapter);
		if (dropDownAdapter.getCount() > 0) {
			lvListType.setItemChecked(0, true);
		}

		// With a single option there is nothing to switch to, so the settings button is hidden;
		// any other count, including zero, shows it.
		if (dropDownAdapter.getCount() == 1) {
			settingButton.setVisibility(View.GONE);
		} else {
			settingButton.setVisibility(View.VISIBLE);
		}
		popupWindow = p;
	}

	/**
	 * Only forwards the tapped position to dismissPopup, so subclasses override dismissPopup to
	 * act on the choice.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dismissPopup(position);
		}

	};

	@Override
	public void onClose() {
		// 加载上次播放的位置
		View playView = getWindow().getDecorView();
		// Returns -1 when APPEXT has no usable PLAYPOSITION, and then the controller starts at the
		// last item of the loaded list.
		final int playPos = readPlayPosition();
		boolean useCache = readUseCache();
		playback = new PlaybackController(PicActivity.this, playView, playPos,
				useCache);
		if (!useCache) {
			playback.clearCache();
		}
		loadImages();
	}

	protected void dismissPopup(int position) {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	@Override
	public void onShow() {
		setContentView(R.layout.image_play);
	}

	@Override
	public void onHide() {
	}

	/**
	 * @描述：加载图片
	 * 
	 */
	protected final void loadImages() {
		View mView = getWindow().getDecorView();

		loader = new PicLoadTask(PicActivity.this, urls[index], mView);
		playback.loadImages(urls[index], date);
		loader.setResultListener(playback.resultListener);
		loader.setFailListener(playback.emptyListener);
		loader.execute(new String[] { date });
	}

	/**
	 * 
	 * readPlayPosition ，读取要显示的播放进度，从APPEXT中获取
	 * 
	 * @return 播放进度
	 */
	protected final int readPlayPosition() {
		int playPos = -1;

		String appExt = appInfo.optString("APPEXT", "");

		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(appExt);
			playPos = jsonObj.optInt("PLAYPOSITION", -1);
		} catch (JSONException e) {
			Log.d(tag, "无图片播放控制数据,appentend:" + appExt);
		}

		return playPos;
	}

	/**
	 * 
	 * readUseCache ，APPEXT 中读取缓存设置， 图片使用应用缓存
	 * 
	 * @return 读取缓存设置
	 */
	protected final boolean readUseCache() {
		// 默认缓存
		boolean useCache = true;
		String appExt = appInfo.optString("APPEXT", "");
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(appExt);
			useCache = jsonObj.optBoolean("USE_CACHE", true);
		} catch (JSONException e) {
			Log.d(tag, "无图片缓存设置配置,appentend:" + appExt);
		}

		return useCache;
	}
}
