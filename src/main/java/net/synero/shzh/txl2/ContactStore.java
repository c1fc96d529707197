/*
 * Moves contact data between the server's JSON, the ActiveAndroid tables and the HashMap rows the
 * list adapter shows. syncGroups and syncPersons parse a "RESULT" array and save one record per
 * entry inside a single transaction. loadGroupsByParent queries departments by parent id and
 * returns them through toGroupMaps, and toPersonMaps converts person query results the same way.
 * Every method is static, so the instances the activities create hold no state.
 */
package net.synero.shzh.txl2;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContactStore {
	

	public ContactStore() {

	}

	
	/**
	 * Each row gets the ten keys below and no "PanrentID", which is how ContactListAdapter and
	 * TXL2Activity tell persons from departments.
	 */
	public static ArrayList toPersonMaps(List list) {
		ArrayList result = new ArrayList();
		int s = list.size();
		for (int i = 0; i < s; i++) {
			HashMap map = new HashMap();
			PersonRecord r = (PersonRecord) list.get(i);
			map.put("CONTACTID", r.contactId);
			map.put("Duties",r.duties);
			map.put("Email", r.email);
			map.put("Gerder",r.gender);
			map.put("LogonName", r.logonName);
			map.put("MOBILEID", r.mobileId);
			map.put("oid", r.orgId);
			map.put("PHONE", r.phone);
			map.put("Unit", r.unit);
			map.put("UserName", r.userName);
			result.add(map);
		}
		return result;
	}

	public static void syncGroups(String json) throws JSONException {
		JSONArray groups = new JSONObject(json).optJSONArray("RESULT");
		ActiveAndroid.beginTransaction();
		int s = groups.length();
		try {
			for (int i = 0; i < s; i++) {
				DepartmentRecord r = new DepartmentRecord();
				JSONObject group = (JSONObject) groups.get(i);
				r.groupId=group.optString("ID");
				r.name=group.optString("Name");
				// A group without "PanrentID" is stored under parent "-1", the same default root
				// id TXL2Activity uses.
				r.parentId=group.optString("PanrentID", String.valueOf("-1"));
				r.save();
			}
			// Reached only if every entry saved; if any step throws, endTransaction in finally
			// runs without this mark and the whole batch is rolled back.
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
	
	private static  ArrayList toGroupMaps(List list) {
		ArrayList result = new ArrayList();
		int s = list.size();
		for (int i = 0; i < s; i++) {
			HashMap map = new HashMap();
			DepartmentRecord r = (DepartmentRecord) list.get(i);
			map.put("ID",r.groupId);
			map.put("Name",r.name);
			map.put("PanrentID",r.parentId);
			result.add(map);
		}
		return result;
	}

	public static void syncPersons(String json) throws JSONException {
		JSONArray personGroups = new JSONObject(json).optJSONArray("RESULT");
		ActiveAndroid.beginTransaction();
		int s = personGroups.length();
		try {
			for (int i = 0; i < s; i++) {
				PersonRecord r = new PersonRecord();
				JSONObject group= (JSONObject) personGroups.get(i);
				r.contactId=group.optString("CONTACTID");
				r.duties=group.optString("Duties");
				r.email=group.optString("Email");
				r.gender=group.optString("Gerder");
				r.logonName=group.optString("LogonName");
				r.mobileId=group.optString("MOBILEID");
				r.orgId=group.optString("oid");
				r.phone=group.optString("PHONE");
				r.unit=group.optString("Unit");
				r.userName=group.optString("UserName");
				r.save();
			}
			
			// As in syncGroups, a failure on any entry discards every person saved in this call.
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	
	public static ArrayList loadGroupsByParent(String parentId) {
		ArrayList result = new ArrayList();
		// The where clause filters on the "PanrentID" column, which is DepartmentRecord.parentId.
		List list = new Select().from(DepartmentRecord.class).where("PanrentID=?", parentId).execute();
		result=toGroupMaps(list);
		return result;
	}

	
}
