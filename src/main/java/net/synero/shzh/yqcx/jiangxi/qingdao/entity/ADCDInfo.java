package net.synero.shzh.yqcx.jiangxi.qingdao.entity;

import java.util.List;

/**
 * Top-level district response parsed by Gson in ADCDQueryTask. STATU carries the status string and
 * RESULT the district rows, and ADCDQueryTask returns RESULT only when STATU equals "success".
 */
public class ADCDInfo {
	/**
	 * {
		 "STATU": "success",
		 "RESULT": [
			 {
				 "ADDVNM": "即墨",
				 "AVMID": "370001001",
				 "LGTD": 120.149,
				 "LTTD": 37.1812,
				 "DRP": "1.8"
			 }
		 ]
	 }
	 */
	private String STATU;
	private List<ADCDInfoEntity> RESULT;

	public List getRESULT() {
		return RESULT;
	}

	public String getSTATU() {
		return STATU;
	}

	public void setRESULT(List rESULT) {
		RESULT = rESULT;
	}

	public void setSTATU(String sTATUS) {
		STATU = sTATUS;
	}
}
