/*
 * Pairs a login result's row list with the schema bean that describes its columns, through plain
 * accessors.
 */
package net.synero.shzh.login.Bean;

import java.util.List;

// "schema":{"poptype":"String","area_name":"String","menuid":"int","roleids":"String","area_code":"String","depid":"int","name":"String","id":"int","username":"String"}

public class ScdLgRst {
	/**
	 * Raw List with no element type, so callers must cast each entry themselves, and nothing here
	 * checks what it holds.
	 */
	private List data;
	private ScdLgRst$SchemaBean schema;

	public void setData(List data) {
		this.data = data;
	}

	public void setSchema(ScdLgRst$SchemaBean schema){
		this.schema = schema;
	}

	public List getData() {
		return data;
	}

	public ScdLgRst$SchemaBean getSchema() {
		return schema;
	}
}
