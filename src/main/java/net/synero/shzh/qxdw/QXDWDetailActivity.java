/*
 * Shows one rescue team record, passed in as Intent extras, as thirteen pairs of caption and value
 * text views, plus a title taken from the "title" extra. onShow binds the layout's views and
 * onHide fills them, so onShow must run first. Caption i is labelTexts[i] and its value is the
 * extra named extraKeys[i]. The setting button is turned into a home button that closes this
 * screen and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package net.synero.shzh.qxdw;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.main.MainActivity;

public class QXDWDetailActivity extends BaseActivity {

	/**
	 * Heading view bound to R.id.title; it shows the "title" extra rather than the app name.
	 */
	private TextView titleView4;

	private TextView labelForceId;
	private TextView labelName;
	private TextView labelCategory;
	private TextView labelAdcd;
	private TextView labelLocation;
	private TextView labelLongitude;
	private TextView labelLatitude;
	private TextView labelAuthorizedStrength;
	private TextView labelStrength;
	private TextView labelSpecialty;
	private TextView labelProperty;
	private TextView labelOrgan;
	private TextView labelPersonInCharge;

	private TextView valueForceId;
	private TextView valueName;
	private TextView valueCategory;
	private TextView valueAdcd;
	private TextView valueLocation;
	private TextView valueLongitude;
	private TextView valueLatitude;
	private TextView valueAuthorizedStrength;
	private TextView valueStrength;
	private TextView valueSpecialty;
	private TextView valueProperty;
	private TextView valueOrgan;
	private TextView valuePersonInCharge;

	/**
	 * Captions in display order. Index i names the field read from extraKeys[i], so both arrays
	 * must keep thirteen entries in matching order.
	 */
	private String[] labelTexts = { "抢险队编号", "抢险队名称", "分类编号", "地区编码", "所在地",
			"经度", "纬度","编制人数","现有人数", "专业性质", "现有资产总值(万元)",
			"所属单位", "负责人"};

	/**
	 * Extra names match the row fields that QXDWTableAdapter reads from its JSON rows, such as
	 * forceid, name, location and strength.
	 */
	private String[] extraKeys = { "forceid", "name", "categoryid", "adcd",
			"location", "lgtd", "lttd", "authorizedstrength", "strength","specialty",
			"property", "organid", "personincharge" };

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.qxdw_detail_layout);

		titleView4 = (TextView) findViewById(R.id.title);

		// Each caption sits on an odd-numbered id and its value on the next even id, so textView1
		// pairs with textView2 and textView25 with textView26.
		labelForceId = (TextView) findViewById(R.id.textView1);
		labelName = (TextView) findViewById(R.id.textView3);
		labelCategory = (TextView) findViewById(R.id.textView5);
		labelAdcd = (TextView) findViewById(R.id.textView7);
		labelLocation = (TextView) findViewById(R.id.textView9);
		labelLongitude = (TextView) findViewById(R.id.textView11);
		labelLatitude = (TextView) findViewById(R.id.textView13);
		labelAuthorizedStrength = (TextView) findViewById(R.id.textView15);
		labelStrength= (TextView) findViewById(R.id.textView17);
		labelSpecialty = (TextView) findViewById(R.id.textView19);
		labelProperty = (TextView) findViewById(R.id.textView21);
		labelOrgan = (TextView) findViewById(R.id.textView23);
		labelPersonInCharge = (TextView) findViewById(R.id.textView25);

		valueForceId = (TextView) findViewById(R.id.textView2);
		valueName = (TextView) findViewById(R.id.textView4);
		valueCategory = (TextView) findViewById(R.id.textView6);
		valueAdcd = (TextView) findViewById(R.id.textView8);
		valueLocation = (TextView) findViewById(R.id.textView10);
		valueLongitude = (TextView) findViewById(R.id.textView12);
		valueLatitude = (TextView) findViewById(R.id.textView14);
		valueAuthorizedStrength= (TextView) findViewById(R.id.textView16);
		valueStrength = (TextView) findViewById(R.id.textView18);
		valueSpecialty = (TextView) findViewById(R.id.textView20);
		valueProperty = (TextView) findViewById(R.id.textView22);
		valueOrgan = (TextView) findViewById(R.id.textView24);
		valuePersonInCharge = (TextView) findViewById(R.id.textView26);
	}

	@Override
	public final void onHide() {
		this.setTitle2(appInfo.optString("APPNAME"));
		this.showBackButton();
		// The setting button is repurposed as a home button. Its text is cleared, its background
		// swapped and its clicks routed to backClickListener.
		this.showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		settingButton.setOnClickListener(backClickListener);

		labelForceId.setText(labelTexts[0]);
		labelName.setText(labelTexts[1]);
		labelCategory.setText(labelTexts[2]);
		labelAdcd.setText(labelTexts[3]);
		labelLocation.setText(labelTexts[4]);
		labelLongitude.setText(labelTexts[5]);
		labelLatitude.setText(labelTexts[6]);
		labelAuthorizedStrength.setText(labelTexts[7]);
		labelStrength.setText(labelTexts[8]);
		labelSpecialty.setText(labelTexts[9]);
		labelProperty.setText(labelTexts[10]);
		labelOrgan.setText(labelTexts[11]);
		labelPersonInCharge.setText(labelTexts[12]);
		
		Intent intent = getIntent();

		// getStringExtra yields null for an absent key, and TextView.setText(null) then shows an
		// empty value rather than failing.
		valueForceId.setText(intent.getStringExtra(extraKeys[0]));
		valueName.setText(intent.getStringExtra(extraKeys[1]));
		valueCategory.setText(intent.getStringExtra(extraKeys[2]));
		valueAdcd.setText(intent.getStringExtra(extraKeys[3]));
		valueLocation.setText(intent.getStringExtra(extraKeys[4]));
		valueLongitude.setText(intent.getStringExtra(extraKeys[5]));
		valueLatitude.setText(intent.getStringExtra(extraKeys[6]));
		valueAuthorizedStrength.setText(intent.getStringExtra(extraKeys[7]));
		valueStrength.setText(intent.getStringExtra(extraKeys[8]));
		valueSpecialty.setText(intent.getStringExtra(extraKeys[9]));
		valueProperty.setText(intent.getStringExtra(extraKeys[10]));
		valueOrgan.setText(intent.getStringExtra(extraKeys[11]));
		valuePersonInCharge.setText(intent.getStringExtra(extraKeys[12]));

		// The heading comes from its own "title" extra, separate from the thirteen field extras.
		String title = intent.getStringExtra("title");
		titleView4.setText(title);
	}

	/**
	 * As a field initializer this runs at construction, so the listener already exists when onHide
	 * assigns it.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// finish() only schedules this screen's removal, so the startActivity call below still
			// runs from it.
			QXDWDetailActivity.this.finish();
			Intent intent = new Intent(net.synero.shzh.qxdw.QXDWDetailActivity.this, MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity in the
			// task instead of leaving them on the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			QXDWDetailActivity.this.startActivity(intent);
		}
	};
}
