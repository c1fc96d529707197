/*
 * Lets the user switch auto refresh on or off and enter a refresh period in minutes, both kept in
 * the default SharedPreferences under "AUTO_REFRESH" (default true) and "PERIOD" (default 3).
 * onHide loads these values and ties the period row's visibility to the switch. onBackPressed,
 * which the back button also calls, validates the period, saves both values and leaves only when
 * the period is in range.
 */
package net.synero.shzh.setting;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.synero.exview.widget.SwitchButton;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;

public class RefreshSetting extends BaseActivity implements
		android.view.View.OnClickListener {
	SharedPreferences prefs;
	SwitchButton switchButton;
	LinearLayout timeInputLayout;
	EditText refreshTimeInput;
	
	private void setTimeInputVisible(boolean show) {
		if(show)
			timeInputLayout.setVisibility(View.VISIBLE);
		else 
			timeInputLayout.setVisibility(View.GONE);
	}
	
	@Override
	public final void onOpen() {
		
	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		setContentView(R.layout.setting_auto_refresh_layout);
		switchButton = (SwitchButton)findViewById(R.id.checkbox);
		timeInputLayout = (LinearLayout)findViewById(R.id.lly_time_input);
		refreshTimeInput = (EditText)findViewById(R.id.edt_refresh_time);
		
	}

	@Override
	public final void onHide() {
		
		showBackButton();
		setTitle2("刷新设置");//设置标题
		if(backButton!=null){
			backButton.setOnClickListener(this);
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		refreshTimeInput.setText(prefs.getInt("PERIOD", 3) + "");
		// Puts the cursor after the loaded number.
		refreshTimeInput.setSelection(refreshTimeInput.getText().length());
		boolean atuoRefresh = prefs.getBoolean("AUTO_REFRESH", true);
		setTimeInputVisible(atuoRefresh);
		switchButton.setChecked(atuoRefresh);
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
		     	setTimeInputVisible(isChecked);
			}
		});
	}


	@Override
	public void onBackPressed() {
		String rtstr = refreshTimeInput.getText().toString().trim();
		// The period is validated even when the switch is off and its row hidden, so an invalid
		// period blocks leaving in either state.
		if(rtstr.matches("^[\\d]{1,3}$")){
			int newRefresh = 3;
			try{
				newRefresh = Integer.parseInt(rtstr);
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
			// "0" passes the digit pattern but is rejected here; 360 is accepted and 361 to 999
			// are rejected.
			if(newRefresh > 0 && newRefresh <=360) {
				prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("PERIOD", newRefresh);
				editor.putBoolean("AUTO_REFRESH", switchButton.isChecked());
				// The toast depends on the commit result, but the screen is left either way.
				if(editor.commit())
					Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
				super.onBackPressed();
			}else{
				refreshTimeInput.setError("时间范围为1-360分钟");
				Toast.makeText(this, "时间范围为1-360分钟", Toast.LENGTH_SHORT).show();
			}
		}else{
			refreshTimeInput.setError("时间只能是整数,范围1-360");
			Toast.makeText(this, "时间格式不正确，设置失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
