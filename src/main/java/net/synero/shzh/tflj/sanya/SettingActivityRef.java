/*
 * Holds one TFLJSettingActivity reference for whoever is given this wrapper.
 */
package net.synero.shzh.tflj.sanya;

public final class SettingActivityRef {

	final TFLJSettingActivity activity;

	public SettingActivityRef(TFLJSettingActivity activity) {
		this.activity = activity;
	}
}
