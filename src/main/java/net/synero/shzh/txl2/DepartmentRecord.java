/*
 * ActiveAndroid table "txlgroup" of departments; parentId holds the groupId of the parent, or "-1"
 * when the server gave none.
 */
package net.synero.shzh.txl2;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="txlgroup")
public class DepartmentRecord extends Model {
	@Column(name="m_ID")
	public String groupId;
	
	@Column(name="Name")
	public String name;
	
	@Column(name="PanrentID")
	public String parentId;
}
