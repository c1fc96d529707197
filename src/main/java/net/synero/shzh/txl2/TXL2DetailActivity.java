/*
 * Shows one contact, identified by the "CONTACTID" extra in the launching intent. Setup reads that
 * person from the txlperson table through ContactStore.toPersonMaps and titles the screen with
 * their name. It then adds two phone rows, the "MOBILEID" value and then the "PHONE" value, and
 * one email row, all built by buildContactRow. Phone rows store the number as the tag of their
 * call and message buttons, and onClick turns a press into a dial or SMS intent. The top buttons
 * either go back or return to MainActivity.
 */
package net.synero.shzh.txl2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.main.MainActivity;

@SuppressWarnings(value ={ "unchecked", "rawtypes" })
public class TXL2DetailActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList persons;
	private final String phoneKey = "PHONE";
	// Serves only as a row-kind marker for buildContactRow; the address itself comes from the
	// "Email" map key.
	private final String emailKey = "EMAIL";
	private TextView userNameView;
	private LinearLayout phonesLayout, emailsLayout;

	ContactStore store;
	private TextView dutiesView;

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.txl_detail);
		userNameView = (TextView) this.findViewById(R.id.username);
		dutiesView = (TextView) this.findViewById(R.id.duties);
		phonesLayout = (LinearLayout) this.findViewById(R.id.llphones);
		emailsLayout = (LinearLayout) this.findViewById(R.id.llemails);
	}

	@Override
	public final void onHide() {
		showSettingButton();
		store = new ContactStore();

		settingButton.setBackgroundResource(R.drawable.ibsetting);
		settingButton.setText("");

		showBackButton();
		backButton.setBackgroundResource(R.drawable.goback);
		backButton.setText(R.string.back);

		settingButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		Intent i = this.getIntent();

		String contactID = i.getStringExtra("CONTACTID");

		persons = new ArrayList();
		// 须单独查询信息
		persons = store.toPersonMaps(new Select().from(PersonRecord.class).where("CONTACTID =? ", contactID).execute());

		setTitle2(((HashMap) persons.get(0)).get("UserName").toString());
		// Stretches the title between the back and setting buttons so it sits between them.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.ibSetting);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.ibBack);
		titleView.setLayoutParams(lp);
		fillContactInfo();
	}

	private void fillContactInfo() {
		// Index 0 holds the mobile number and index 1 the "PHONE" value; both rows are added even
		// when a value is empty.
		String[] phones = { "", "" };
		dutiesView.setText(((HashMap) persons.get(0)).get("Duties").toString());
		userNameView.setText(((HashMap) persons.get(0)).get("UserName").toString());
		phones[0] = ((HashMap) persons.get(0)).get("MOBILEID").toString();
		phones[1] = ((HashMap) persons.get(0)).get("PHONE").toString();
		String email = ((HashMap) persons.get(0)).get("Email").toString();

		for (int k = 0; k < phones.length; k++) {
			View v = buildContactRow(phoneKey, phones[k]);
			phonesLayout.addView(v);
		}

		View v = buildContactRow(emailKey, email);
		emailsLayout.addView(v);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.ibSetting) {
			finish();
			Intent i = new Intent(TXL2DetailActivity.this, MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity in the task by closing the screens
			// above it, instead of stacking a new one.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if (id == R.id.ibBack) {
			finish();
		} else if (id == R.id.btncall) {
			// 打开拨号界面
			String phone = (String) v.getTag();

			Intent intent = new Intent(
					Intent.ACTION_DIAL,
					Uri.parse(new StringBuilder("tel:").append(phone).toString()));
			startActivity(intent);
		} else if (id == R.id.btnmessage) {
			// 发送短信
			String phone = (String) v.getTag();
			Uri uri = Uri.parse(new StringBuilder("smsto:").append(phone)
					.toString());
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			// The number goes both in the smsto: URI and in the "address" extra, and the body
			// starts empty.
			intent.putExtra("sms_body", "");
			intent.putExtra("address", phone);
			startActivity(intent);
		}
	}

	private View buildContactRow(String key, String value) {
		View rent = View.inflate(this, R.layout.txl_detail_item, null);
		TextView lable = (TextView) rent.findViewById(R.id.lable);
		TextView l = (TextView) rent.findViewById(R.id.phone);
		ImageButton b = (ImageButton) rent.findViewById(R.id.btncall);
		ImageButton c = (ImageButton) rent.findViewById(R.id.btnmessage);
		// Email rows hide both buttons and get no tag or listener; any other key is treated as a
		// phone row.
		if (key.equals(emailKey)) {
			b.setVisibility(View.GONE);
			c.setVisibility(View.GONE);
			lable.setText(R.string.email);
		} else {
			b.setTag(value);
			c.setTag(value);
			b.setOnClickListener(this);
			c.setOnClickListener(this);
			lable.setText(R.string.phone);
		}
		l.setText(value);
		return rent;
	}
}
