/*
 * Shows one person's name, duties, phone numbers and email addresses from the JSON text passed in
 * the "person" extra. onHide sets up the title bar, parses that text and calls populateFields,
 * which fills the views onShow looked up, so onShow must run first. Each phone row's call and
 * message buttons carry the number as a tag and send clicks to onClick, which opens the dialer or
 * an SMS screen for that number.
 */
package net.synero.shzh.txl;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TXLDetailActivity extends BaseActivity implements View.OnClickListener {

	private JSONObject person;

	private TextView nameView;
	private TextView dutiesView;
	private LinearLayout phoneContainer;
	private LinearLayout emailContainer;

	/**
	 * Only emailType is checked by name; any other type value builds a phone row.
	 */
	private final String phoneType = "PHONE";
	private final String emailType = "EMAIL";

	/**
	 * Builds one labelled row. Email rows hide both buttons, so only phone rows can trigger a call
	 * or message in onClick.
	 */
	private View createItemView(String type, String value) {
		View view = View.inflate(this, R.layout.txl_detail_item, null);
		TextView lable = (TextView) view.findViewById(R.id.lable);
		TextView phone = (TextView) view.findViewById(R.id.phone);
		ImageButton phoneCallBtn = (ImageButton) view.findViewById(R.id.btncall);
		ImageButton phoneMessageBtn = (ImageButton) view.findViewById(R.id.btnmessage);

		if (type.equals(emailType)) {
			phoneCallBtn.setVisibility(View.GONE);
			phoneMessageBtn.setVisibility(View.GONE);
			lable.setText(R.string.email);
		} else {
			// The number is stored on each button so onClick can read it from whichever view was
			// clicked.
			phoneCallBtn.setTag(value);
			phoneMessageBtn.setTag(value);
			phoneCallBtn.setOnClickListener(this);
			phoneMessageBtn.setOnClickListener(this);
			lable.setText(R.string.phone);
		}
		phone.setText(value);
		return view;
	}

	private void populateFields() {
		nameView.setText(person.optString("UserName"));
		dutiesView.setText(person.optString("Duties"));

		JSONObject item;
		JSONArray phones = person.optJSONArray("Phones");
		JSONArray emails = person.optJSONArray("Emails");
		View view;

		int i = 0;
		// A missing Phones or Emails array is treated as an empty list.
		int length = phones == null ? 0 : phones.length();
		for (i = 0; i < length; i++) {
			item = phones.optJSONObject(i);
			view = createItemView(this.phoneType, item.optString("Phone"));
			phoneContainer.addView(view);
		}
		// With no phone numbers, one empty phone row is still added so the section keeps its
		// label.
		if (length == 0) {
			view = createItemView(this.phoneType, "");
			phoneContainer.addView(view);
		}

		length = emails == null ? 0 : emails.length();
		for (i = 0; i < length; i++) {
			item = emails.optJSONObject(i);
			view = createItemView(this.emailType, item.optString("Email"));
			emailContainer.addView(view);
		}

		if (length == 0) {
			view = createItemView(this.emailType, "");
			emailContainer.addView(view);
		}

	}

	@Override
	public void onOpen() {

	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.txl_detail);
		nameView = (TextView) findViewById(R.id.username);
		dutiesView = (TextView) findViewById(R.id.duties);
		phoneContainer = (LinearLayout) findViewById(R.id.llphones);
		emailContainer = (LinearLayout) findViewById(R.id.llemails);

	}

	@Override
	public void onHide() {
		showSettingButton();
		settingButton.setBackgroundResource(R.drawable.ibsetting);
		settingButton.setText("");
		showBackButton();
		backButton.setBackgroundResource(R.drawable.goback);
		backButton.setText(R.string.back);
		settingButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		Intent intent = getIntent();
		String result = intent.getStringExtra("person");
		System.out.println("detail:" + result);
		try {
			person = new JSONObject(result);
		} catch (JSONException e) {
			// Text that does not parse leaves an empty person, so the fields and title show empty
			// strings.
			person = new JSONObject();
		}
		setTitle2(person.optString("UserName", "").trim());
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		 // Stretches the title across the space between the back and setting buttons.
		 params2.addRule(RelativeLayout.LEFT_OF, R.id.ibSetting);
         params2.addRule(RelativeLayout.RIGHT_OF, R.id.ibBack);
		titleView.setLayoutParams(params2);
	
		populateFields();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The setting button closes this screen and starts MainActivity; FLAG_ACTIVITY_CLEAR_TOP
		// brings an existing instance to the top and clears the activities above it.
		if (id == R.id.ibSetting) {

			// 开启主窗体
			this.finish();
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (id == R.id.ibBack) {
			finish();
		} else if (id == R.id.btncall) {
			String call = (String) view.getTag();
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent1 = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + call));
			startActivity(intent1);
		} else if (id == R.id.btnmessage) {
			String phoneNum = (String) view.getTag();
			// The number goes in both the smsto URI and the "address" extra, with an empty
			// "sms_body".
			Intent intent2 = new Intent("android.intent.action.SENDTO",
					Uri.parse("smsto:" + phoneNum));
			intent2.putExtra("sms_body", "");
			intent2.putExtra("address", phoneNum);
			startActivity(intent2);
		}

	}
}
