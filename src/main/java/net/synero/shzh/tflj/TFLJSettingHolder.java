/*
 * Holds a reference to the year-selection activity and nothing else.
 */
package net.synero.shzh.tflj;

/**
 * 台风路径选择年份Holder
 * 
 */
public final class TFLJSettingHolder {
	public TFLJSettingHolder(TFLJSettingActivity activity){
		this.activity = activity;
	}
	final TFLJSettingActivity activity;
}
