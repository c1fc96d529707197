package net.synero.shzh.yqcx.jiangxi.qingdao.entity;

import java.util.List;

/**
 * Top-level station response parsed by Gson in StationQueryTask. RESULT holds StationInfoEntity
 * rows, but the getter and setter use a raw List, so callers cast each element themselves.
 */
public class StationInfo {


    /**
     * STATU : success
     * RESULT : [{"STNM":"中村","BSNM":"白沙河","STCD":"10102670","ADDVNM":"平度","LGTD":120.038,"LTTD":36.671,"DRP":23.3,"AVG":5.7}]
     */

    private String STATU;
    private List<StationInfoEntity> RESULT;

    public String getSTATU() {
        return STATU;
    }

    public void setSTATU(String STATU) {
        this.STATU = STATU;
    }

    public List getRESULT() {
        return RESULT;
    }

    public void setRESULT(List RESULT) {
        this.RESULT = RESULT;
    }

}
