/*
 * Shows one person's contact details in seven labelled rows. onShow inflates the layout, fills
 * each row's lname view with a fixed label string and stores each row's username view in a new
 * StaffInfo2. onHide then reads userId and appName from the intent extras, sets the title and back
 * button, and starts a StaffDetailLoadTask with that StaffInfo2, a loading dialog and a
 * getUsersInf.do URL. onShow has to run before onHide, because staffInfo is only created in
 * onShow.
 */
package net.synero.shzh.jrzb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.jrzb.model.StaffInfo2;
import net.synero.shzh.jrzb.loader.StaffDetailLoadTask;

/**
 * 人员详细信息展示
 * 
 */
public class StaffInfoActivity extends BaseActivity {
	
	// 用户ID
	private int userId;

	// 标题栏显示的应用名
	private String appName;
	
	/**
	 * Each row container holds an lname label view and a username value view; these fields keep
	 * the containers and their label views.
	 */
	private View nameView, emailView, faxView, homeAddressView, homeTelView, mobileView, reserveMobileView;
	private TextView nameLabel, emailLabel, faxLabel, homeAddressLabel, homeTelLabel, mobileLabel, reserveMobileLabel;
	
	// 人员信息显示控件
	StaffInfo2 staffInfo;	
	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {
		
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.activity_staff_info);		
		// 初始化控件
		nameView = findViewById(R.id.name);
		emailView = findViewById(R.id.email);
		faxView = findViewById(R.id.fax);
		homeAddressView = findViewById(R.id.homeaddress);
		homeTelView = findViewById(R.id.hometel);
		mobileView = findViewById(R.id.mobile);
		reserveMobileView = findViewById(R.id.reservemobile);
		nameLabel = (TextView)nameView.findViewById(R.id.lname);
		emailLabel = (TextView)emailView.findViewById(R.id.lname);
		faxLabel = (TextView)faxView.findViewById(R.id.lname);
		homeAddressLabel = (TextView)homeAddressView.findViewById(R.id.lname);
		homeTelLabel = (TextView)homeTelView.findViewById(R.id.lname);
		mobileLabel = (TextView)mobileView.findViewById(R.id.lname);
		reserveMobileLabel = (TextView)reserveMobileView.findViewById(R.id.lname);
		// 设置标签
		nameLabel.setText(R.string.ryxx_name);
		emailLabel.setText(R.string.jrzb_EMAIL);
		faxLabel.setText(R.string.jrzb_FAX);
		homeAddressLabel.setText(R.string.jrzb_HOMEADDRESS);
		homeTelLabel.setText(R.string.jrzb_HOMETEL);
		mobileLabel.setText(R.string.jrzb_MOBILE);
		reserveMobileLabel.setText(R.string.jrzb_RESERVEMOBILE);
		
		
		// Only the value views go into StaffInfo2, and the load task receives this object rather
		// than the activity's own fields.
		staffInfo = new StaffInfo2();
		staffInfo.nameText = (TextView)findViewById(R.id.name).findViewById(R.id.username);
		staffInfo.emailText = (TextView)findViewById(R.id.email).findViewById(R.id.username);
		staffInfo.faxText = (TextView)findViewById(R.id.fax).findViewById(R.id.username);
		staffInfo.homeAddressText = (TextView)findViewById(R.id.homeaddress).findViewById(R.id.username);
		staffInfo.homeTelText = (TextView)findViewById(R.id.hometel).findViewById(R.id.username);
		staffInfo.mobileText = (TextView)findViewById(R.id.mobile).findViewById(R.id.username);
		staffInfo.reserveMobileText = (TextView)findViewById(R.id.reservemobile).findViewById(R.id.username);
	}

	@Override
	public final void onHide() {
		Bundle mBundle = getIntent().getExtras();
		// The cast unboxes the extra, so a missing userId throws NullPointerException.
		userId = (Integer) mBundle.get("userId");
		appName = (String) mBundle.get("appName");
		setTitle2(appName);
		
		showBackButton();
		StaffDetailLoadTask mTask = new StaffDetailLoadTask(this.getApplicationContext(), staffInfo, createLoadingDialog());
		// The id is appended as a plain query value, so userId 42 gives JRZBActivity.SERVER
		// followed by getUsersInf.do?userid=42.
		String URL = JRZBActivity.SERVER + "getUsersInf.do?userid=" + userId;
		mTask.execute(new String[] { URL });
		
	}

}
