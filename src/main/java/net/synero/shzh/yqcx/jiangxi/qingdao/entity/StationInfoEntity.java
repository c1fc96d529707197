package net.synero.shzh.yqcx.jiangxi.qingdao.entity;

/**
 * One station row, set by Gson from JSON keys matching the field names. StationAdapter shows only
 * STNM and DRP; the coordinates, district, basin, station code and AVG are not read by that
 * adapter.
 */
public class StationInfoEntity {

    private String STNM;
    /**
     * DRP and AVG are strings although the sample response in StationInfo gives them as numbers;
     * Gson reads a JSON number into a String field as its text, so 23.3 becomes "23.3".
     */
    private String DRP;
    private double LGTD;
    private double LTTD;
    private String ADDVNM;
    private String AVG;
    private String BSNM;
    private String STCD;

    public String getSTNM() {
        return STNM;
    }

    public void setSTNM(String STNM) {
        this.STNM = STNM;
    }

    public String getDRP() {
        return DRP;
    }

    public void setDRP(String DRP) {
        this.DRP = DRP;
    }

    public double getLGTD() {
        return LGTD;
    }

    public void setLGTD(double LGTD) {
        this.LGTD = LGTD;
    }

    public double getLTTD() {
        return LTTD;
    }

    public void setLTTD(double LTTD) {
        this.LTTD = LTTD;
    }

    public String getADDVNM() {
        return ADDVNM;
    }

    public void setADDVNM(String ADDVNM) {
        this.ADDVNM = ADDVNM;
    }

    public String getAVG() {
        return AVG;
    }

    public void setAVG(String AVG) {
        this.AVG = AVG;
    }

    public String getBSNM() {
        return BSNM;
    }

    public void setBSNM(String BSNM) {
        this.BSNM = BSNM;
    }

    public String getSTCD() {
        return STCD;
    }

    public void setSTCD(String STCD) {
        this.STCD = STCD;
    }
}
