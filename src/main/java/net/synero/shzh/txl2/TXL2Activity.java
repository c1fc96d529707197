/*
 * Browses the department tree and searches people, backed by the local tables read through
 * ContactStore. Setup in onHide does four things: it registers ContactReceiver, reads the root id
 * and the duty flag from the app extension, and either lists the root departments or, when none
 * are stored, starts DownloadService. Opening a department pushes the current rows and title onto
 * backStack and titleStack, then shows its sub-departments followed by its members. goBack pops
 * both stacks together and finishes the activity once they are empty. Typing in the search box
 * replaces the rows with matching people, and clearing it returns to the root.
 */
package net.synero.shzh.txl2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.main.DownloadService;

import org.json.JSONObject;

public class TXL2Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog; ContactReceiver also uses DIALOG_LOADING.
	 */
	static int DIALOG_LOADING =1;
	private static int DIALOG_EMPTY=2;
	public static String rootParentIdKey = "ROOT_PARENT_ID";
	
	/**
	 * Static, so a value read in one launch stays for later instances whenever the extension is
	 * null; "-1" equals the parent id syncGroups stores when none is given.
	 */
	static String rootParentId = "-1";

	ArrayList contacts;
	ListView listView;

	ContactListAdapter adapter;

	/**
	 * backStack holds earlier row lists and titleStack their titles; the code pushes, pops and
	 * clears the two together, so their sizes always match.
	 */
	Stack backStack = new Stack();
	Stack titleStack = new Stack();

	boolean isLoading = false;
	ContactStore store;
	ContactReceiver receiver;
	boolean showDuty=false;

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
		// Attaches the click and search listeners; listView and searchEdit must already have been
		// found by onShow.
		listView.setOnItemClickListener(itemClickListener);
		searchEdit.addTextChangedListener(searchWatcher);
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.txl);

		listView = (ListView) this.findViewById(R.id.list);
		View search = this.findViewById(R.id.tempsearch);
		searchEdit = (EditText) search.findViewById(R.id.gq_edit_seach);
	}

	@Override
	public final void onHide() {
		currentTitle = appInfo.optString("APPNAME");

		showBackButton();
		setTitle2(currentTitle);

		showSettingButton();
		settingButton.setBackgroundResource(R.drawable.refresh);
		settingButton.setText("");
		settingButton.setOnClickListener(this);

		backButton.setBackgroundResource(R.drawable.goback);
		backButton.setText(R.string.mainString);
		backButton.setOnClickListener(this);

		contacts = new ArrayList();

		store = new ContactStore();
		
		// 注册广播
		IntentFilter openFilter = new IntentFilter();
		openFilter.addAction("txl2.TXL2Activity");
		receiver = new ContactReceiver(this);
		registerReceiver(receiver, openFilter);
		System.out.println("注册广播");

		JSONObject ext = getAppExt();
		if (ext != null) {
			// Missing keys fall back to the root "-1" and hidden duties.
			rootParentId = ext.optString(rootParentIdKey, "-1");
			showDuty=ext.optBoolean("SHOW_DUTY",false);
		}
		// 加载数据
		if (store.loadGroupsByParent(String.valueOf(rootParentId)).size() == 0) {
			startDownload(false);
		} else {
			long start = SystemClock.uptimeMillis();
			contacts = store.loadGroupsByParent(String.valueOf(rootParentId));
			adapter = new ContactListAdapter(TXL2Activity.this, contacts);
			adapter.setShowDuties(showDuty);
			listView.setAdapter(adapter);
            resetNavigation();
            
            long use = SystemClock.uptimeMillis();
            // Logs how long the root query and adapter setup took.
            Log.e(tag, "query txl data userTime=" + (use -start));
		}
	}

	/**
	 * The top-right button shows refresh only at the root level; deeper down it shows the setting
	 * image, and onClick then closes the screen instead of downloading.
	 */
	public final void updateTitleButton() {
		if (backStack.size() == 0) {
			settingButton.setBackgroundResource(R.drawable.refresh);
		} else {
			settingButton.setBackgroundResource(R.drawable.ibsetting);

		}
	}

	/**
	 * Clears both stacks but leaves the list alone, so callers must set the rows themselves.
	 */
	public final void resetNavigation() {
		currentTitle = appInfo.optString("APPNAME");
		setTitle2(currentTitle);
		backStack.clear();
		titleStack.clear();
	}

	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (adapter != null) {
				String str = s.toString();
				// An empty search returns to the root departments and drops any drill-down path.
				if (str.length() == 0) {
					contacts = store.loadGroupsByParent(String.valueOf(rootParentId));
					resetNavigation();
					updateTitleButton();
					backButton.setText(R.string.mainString);
				} else {
				// The text is wrapped in % signs for SQLite LIKE, so "an" finds both "Jiang" and
				// "Anna". Only person rows result, and the stacks are kept, so back still returns
				// to an earlier department list.
				contacts = ContactStore.toPersonMaps(new Select().from(PersonRecord.class).where("UserName like '%'||?||'%' ", str).execute());
				}
				// A new adapter is built because contacts now refers to a different list.
				adapter = new ContactListAdapter(TXL2Activity.this, contacts);
				adapter.setShowDuties(showDuty);
				listView.setAdapter(adapter);
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Department rows carry "PanrentID"; any other row opens the detail screen by its
			// CONTACTID.
			if (((HashMap) contacts.get(position)).containsKey("PanrentID")) {
				// The current list and title are saved before contacts is replaced, so goBack can
				// restore them.
				backStack.push(contacts);
				titleStack.push(currentTitle);

				String parentId = ((HashMap) contacts.get(position)).get("PanrentID").toString();
				String groupId = ((HashMap) contacts.get(position)).get("ID").toString();
				String name = ((HashMap) contacts.get(position)).get("Name").toString();
				// 通过次查询下级群组部门
				contacts = store.loadGroupsByParent(groupId);
				// 并查询此部门成员
				ArrayList personList = ContactStore.toPersonMaps(new Select().from(PersonRecord.class).where("oid =? ", groupId).execute());
				// Sub-departments come first, then members. For group "12", that means departments
				// whose PanrentID is 12, followed by people whose oid is 12.
				contacts.addAll(personList);
				currentTitle = name;
			

				updateTitleButton();

				adapter = new ContactListAdapter(TXL2Activity.this, contacts);
				adapter.setShowDuties(showDuty);
				listView.setAdapter(adapter);

				setTitle2(currentTitle);
				backButton.setText(R.string.back);
			} else {
				Intent i = new Intent(TXL2Activity.this,
						TXL2DetailActivity.class);
				i.putExtra("CONTACTID", ((HashMap) contacts.get(position)).get("CONTACTID")
						.toString());
				startActivity(i);
			}
		}
	};

	private EditText searchEdit;

	/**
	 * force becomes the "redownload" extra: false on a first launch with no data, true from the
	 * refresh button or the empty-data dialog.
	 */
	private void startDownload(boolean force) {
		Intent i = new Intent(TXL2Activity.this, DownloadService.class);
		i.putExtra("ext", appInfo.optString("APPEXT"));
		i.putExtra("redownload",force);
		startService(i);
	}

	private void goBack() {
		if (backStack.size() != 0) {

			contacts = (ArrayList) backStack.pop();

			currentTitle = (String) titleStack.pop();

			adapter = new ContactListAdapter(TXL2Activity.this, contacts);
			adapter.setShowDuties(showDuty);
			listView.setAdapter(adapter);
			setTitle2(currentTitle);

			// Back at the root, the buttons return to the main-screen label and the refresh image.
			if (backStack.size() == 0) {
				backButton.setText(R.string.mainString);
				settingButton.setBackgroundResource(R.drawable.refresh);
			} else {

				settingButton.setBackgroundResource(R.drawable.ibsetting);
			}
		} else {
			// With no saved level left, back leaves the screen.
			finish();
		}
	}

	String currentTitle;

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ibSetting) {
			// At the root this button forces a fresh download; at deeper levels it closes the
			// screen.
			if (backStack.size() == 0) {
				startDownload(true);
			} else {
				finish();
			}
		} else if (id == R.id.ibBack) {
			goBack();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args){
		Dialog dialog;
		if(id ==  DIALOG_LOADING){
			ProgressDialog pdialog = createLoadingDialog();
			pdialog.setMessage(getString(R.string.dataloading));
			dialog = pdialog;
		}else if(id == DIALOG_EMPTY){
			// DIALOG_EMPTY needs args that carry an "empty" message; its button forces a
			// redownload.
			String msg = args.getString("empty");
			dialog = showAlert(msg, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface arg0, int arg1) {
					startDownload(true);
				}
			});			
		}else{
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// receiver is null if setup never ran, so unregistering is skipped.
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
}
