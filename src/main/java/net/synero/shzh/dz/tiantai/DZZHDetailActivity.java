/*
 * Shows one geological-disaster report as thirteen read-only text fields. onShow inflates the
 * layout and binds each field to its view. onHide then fills the fields from string extras of the
 * launching Intent, so onShow must have run first or the fields are still null. The title bar's
 * setting button is turned into a home button that returns to MainActivity.
 */
package net.synero.shzh.dz.tiantai;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.main.MainActivity;

/**
 * 地质灾害-灾情详细信息
 */
public class DZZHDetailActivity extends BaseActivity {
	/** 灾情编码*/
	private TextView disasterId;
	/** 灾情名称*/
	private TextView disasterName;
	/** 地区代码*/
	private TextView adminCode;
	/** 灾情上报人*/
	private TextView contactName;
	/** 上报人手机号码*/
	private TextView contactPhone;
	/** 灾种*/
	private TextView disasterType;
	/** 发生时间*/
	private TextView disasterTime;
	/** 地点*/
	private TextView location;
	/** 经度*/
	private TextView longitude;
	/** 纬度*/
	private TextView latitude;
	/** 死亡失踪人数*/
	private TextView populationAffected;
	/** 直接经济损失*/
	private TextView propertyLoss;
	/** 住房倒损数*/
	private TextView houseLoss;

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		setContentView(R.layout.dz_detail_tiantai);
		// The value views sit at the even ids textView2 to textView26; the odd ids in between are
		// not looked up here.
		disasterId = (TextView) findViewById(R.id.textView2);
		disasterName = (TextView) findViewById(R.id.textView4);
		adminCode = (TextView) findViewById(R.id.textView6);
		contactName = (TextView) findViewById(R.id.textView8);
		contactPhone = (TextView) findViewById(R.id.textView10);
		disasterType = (TextView) findViewById(R.id.textView12);
		disasterTime = (TextView) findViewById(R.id.textView14);
		location = (TextView) findViewById(R.id.textView16);
		longitude = (TextView) findViewById(R.id.textView18);
		latitude = (TextView) findViewById(R.id.textView20);
		populationAffected = (TextView) findViewById(R.id.textView22);
		propertyLoss = (TextView) findViewById(R.id.textView24);
		houseLoss = (TextView) findViewById(R.id.textView26);

	}

	@Override
	public final void onHide() {
		setTitle2("地质灾害详情");
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		// 返回主页按钮
		settingButton.setOnClickListener(backListener);


		// 数据绑定
		Intent intent = this.getIntent();
		disasterId.setText(intent.getStringExtra("disid"));
		disasterName.setText(intent.getStringExtra("disnm"));
		adminCode.setText(intent.getStringExtra("adcd"));
		contactName.setText(intent.getStringExtra("peoplenm"));
		contactPhone.setText(intent.getStringExtra("peoplephone"));
		disasterType.setText(intent.getStringExtra("distype"));
		disasterTime.setText(intent.getStringExtra("distm"));
		location.setText(intent.getStringExtra("location"));
		longitude.setText(intent.getStringExtra("lgtd"));
		latitude.setText(intent.getStringExtra("lttd"));
		populationAffected.setText(intent.getStringExtra("thrpopul"));
		propertyLoss.setText(intent.getStringExtra("thrprop"));
		houseLoss.setText(intent.getStringExtra("thrhouse"));
	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finishing first and then starting MainActivity with FLAG_ACTIVITY_CLEAR_TOP removes
			// any activities above an existing MainActivity in the task, so Back from the home
			// screen does not come back to this detail.
			finish();
			Intent intent = new Intent(DZZHDetailActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	};
}
