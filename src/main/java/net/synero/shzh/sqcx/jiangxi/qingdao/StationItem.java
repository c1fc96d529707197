package net.synero.shzh.sqcx.jiangxi.qingdao;

import java.io.Serializable;

/**
 * Serializable so arrays of it can be passed through Intent extras.
 */
public class StationItem implements Serializable {

	public double waterLevel;

	public double warningLevel;

	public String stationName;
}
