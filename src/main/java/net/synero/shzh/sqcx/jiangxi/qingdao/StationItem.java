package net.synero.shzh.sqcx.jiangxi.qingdao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable so arrays of it can be passed through Intent extras.
 */
public class StationItem implements Serializable {

	@SerializedName("WRZ")
	public double waterLevel;

	@SerializedName("Z")
	public double warningLevel;

	@SerializedName("STNM")
	public String stationName;

	/** Read back by the map's marker code once an item is turned into JSON again. */
	public Double LGTD, LTTD, ALGTD, ALTTD;

	public String STCD, TYPE;
}
