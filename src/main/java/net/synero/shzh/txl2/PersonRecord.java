/*
 * ActiveAndroid table "txlperson" with one row per contact, as filled by ContactStore.syncPersons.
 * orgId is matched against DepartmentRecord.groupId when TXL2Activity opens a department, so it
 * links each person to their department.
 */
package net.synero.shzh.txl2;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="txlperson")
public class PersonRecord extends Model {
	
	@Column(name="CONTACTID")
	public String contactId;
	
	@Column(name="Duties")
	public String duties;
	
	@Column(name="EMAIL")
	public String email;
	
	@Column(name="Gender")
	public String gender;
	
	@Column(name="LogonName")
	public String logonName;
	
	@Column(name="MOBILEID")
	public String mobileId;
	
	@Column(name="oid")
	public String orgId;
	
	@Column(name="PHONE")
	public String phone;
	
	@Column(name="Unit")
	public String unit;
	
	@Column(name="UserName")
	public String userName;
}
