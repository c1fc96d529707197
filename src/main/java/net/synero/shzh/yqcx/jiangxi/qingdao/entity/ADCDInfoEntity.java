/*
 * One district row, filled by Gson from JSON keys matching the field names. DRP stays a string,
 * which ADCDAdapter trims and cuts to one decimal for display, and ADCDAdapter compares AVMID to
 * pick the row drawn with the head background; LGTD and LTTD are not read by that adapter.
 */
package net.synero.shzh.yqcx.jiangxi.qingdao.entity;

public class ADCDInfoEntity {
	/**
	 * "ADDVNM": "市北",
	 * 			 "AVMID": "370001010",
	 * 			 "LGTD": 120.371,
	 * 			 "LTTD": 36.0919,
	 * 			 "DRP": "18.9"
	 */
	private String ADDVNM;
	private String AVMID;
	private double LGTD;
	private double LTTD;
	private String DRP;
	public String getADDVNM() {
		return ADDVNM;
	}
	public String getAVMID() {
		return AVMID;
	}
	public String getDRP() {
		return DRP;
	}
	public double getLGTD() {
		return LGTD;
	}
	public double getLTTD() {
		return LTTD;
	}
	public void setADDVNM(String aDDVNM) {
		ADDVNM = aDDVNM;
	}
	public void setAVMID(String aVMID) {
		AVMID = aVMID;
	}
	public void setDRP(String dRP) {
		DRP = dRP;
	}
	public void setLGTD(double lGTD) {
		LGTD = lGTD;
	}
	public void setLTTD(double lTTD) {
		LTTD = lTTD;
	}

}
