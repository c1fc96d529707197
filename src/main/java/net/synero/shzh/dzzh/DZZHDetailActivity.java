/*
 * Shows the details of one geological hazard record whose fields arrive as string extras on the
 * launching Intent. onShow inflates the layout and finds the fourteen text views. onHide, which
 * needs those views, sets the title bar, turns the setting button into a home button and copies
 * each extra into its view. The extra keys include every key that DZZHTableAdapter reads from a
 * row object.
 */
package net.synero.shzh.dzzh;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.main.MainActivity;

/**
 * 地质灾害详情
 *
 */
public class DZZHDetailActivity extends BaseActivity {

	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The activity finishes, then MainActivity starts with FLAG_ACTIVITY_CLEAR_TOP, which
			// brings an existing MainActivity in the task forward and clears the activities above
			// it.
			finish();
			Intent intent = new Intent(DZZHDetailActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	private TextView titleView2;
	private TextView disIdView;
	private TextView disNameView;
	private TextView adcdView;
	private TextView peopleNameView;
	private TextView peoplePhoneView;
	private TextView disTypeView;
	private TextView disTimeView;
	private TextView locationView;
	private TextView lgtdView;
	private TextView lttdView;
	private TextView thrPopulView;
	private TextView thrPropView;
	private TextView thrHouseView;

	@Override
	public final void onOpen() {
		
	}

	@Override
	public final void onClose() {
		
	}

	@Override
	public final void onShow() {
		
		setContentView(R.layout.dzzh_detail);

		titleView2 = (TextView) findViewById(R.id.title);
		disIdView = (TextView) findViewById(R.id.textView2);
		disNameView = (TextView) findViewById(R.id.textView4);
		adcdView = (TextView) findViewById(R.id.textView6);
		peopleNameView = (TextView) findViewById(R.id.textView8);
		peoplePhoneView = (TextView) findViewById(R.id.textView10);
		disTypeView = (TextView) findViewById(R.id.textView12);
		disTimeView = (TextView) findViewById(R.id.textView14);
		locationView = (TextView) findViewById(R.id.textView16);
		lgtdView = (TextView) findViewById(R.id.textView18);
		lttdView = (TextView) findViewById(R.id.textView20);
		thrPopulView = (TextView) findViewById(R.id.textView22);
		thrPropView = (TextView) findViewById(R.id.textView24);
		thrHouseView = (TextView) findViewById(R.id.textView26);
	}

	@Override
	public final void onHide() {
		
		setTitle2("地质灾害详情");

		showBackButton();

		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		settingButton.setOnClickListener(backListener);
		
		Intent intent = getIntent();
		// The header title shows the same adcd extra as adcdView; getStringExtra yields null for
		// any key the Intent lacks.
		titleView2.setText(intent.getStringExtra("adcd"));
		disIdView.setText(intent.getStringExtra("disid"));
		disNameView.setText(intent.getStringExtra("disnm"));
		adcdView.setText(intent.getStringExtra("adcd"));
		peopleNameView.setText(intent.getStringExtra("peoplenm"));
		peoplePhoneView.setText(intent.getStringExtra("peoplephone"));
		disTypeView.setText(intent.getStringExtra("distype"));
		disTimeView.setText(intent.getStringExtra("distm"));
		locationView.setText(intent.getStringExtra("location"));
		lgtdView.setText(intent.getStringExtra("lgtd"));
		lttdView.setText(intent.getStringExtra("lttd"));
		thrPopulView.setText(intent.getStringExtra("thrpopul"));
		thrPropView.setText(intent.getStringExtra("thrprop"));
		thrHouseView.setText(intent.getStringExtra("thrhouse"));
	}
}
