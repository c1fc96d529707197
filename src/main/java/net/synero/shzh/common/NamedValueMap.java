package net.synero.shzh.common;

import java.util.HashMap;

/**
 * 含有命名的值映射表
 * 
 */
public final class NamedValueMap {
	/**
	 * Map of string keys to arbitrary values carrying a name.
	 */
	private String name;

	private HashMap values;

	public NamedValueMap(String name) {
		this.name = name;
		this.values = new HashMap();
	}

	/**
	 * 返回相应的数据内容
	 */
	public Object get(String key) {
		// Returns null both for a missing key and for a key stored with a null value.
		return this.values.containsKey(key) ? this.values.get(key) : null;
	}

	/**
	 * 获取命名属性值
	 * 
	 * @return name The name of this map
	 */
	public String getName() {
		return name;
	}

	/**
	 * 放置属性值
	 * 
	 * @param key
	 *            the name of the attribute
	 * @param value
	 *            the value of the attribute
	 */
	public void put(String key, Object value) {
		values.put(key, value);
	}
}
