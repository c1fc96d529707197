package net.synero.shzh.sqcx.jiangxi.qingdao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable so arrays of it can be passed through Intent extras.
 * Filled by Gson from a station row; the callers test warningLevel (Z) >= waterLevel (WRZ).
 * The coordinates, code and type let a row rebuilt from an item be drawn again.
 */
public class StationItem implements Serializable {

	@SerializedName("WRZ")
	public double waterLevel;

	@SerializedName("Z")
	public double warningLevel;

	@SerializedName("STNM")
	public String stationName;

	public String STCD, TYPE;

	public Double LGTD, LTTD, ALGTD, ALTTD;
}
