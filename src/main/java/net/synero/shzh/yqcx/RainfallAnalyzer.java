/*
 * Summarizes one period of station rainfall records. It copies each record's DRP into drpValues at
 * the same index and picks a threshold table from the length of the period. It then answers
 * queries: the stations with the maximum and minimum value, whether those values are tied, an
 * average that leaves out named stations, a grouping of stations into six rainfall levels, and the
 * label text for each level. maxStation, minStation and averageExcluding depend on dataList and
 * drpValues staying index-aligned.
 */
package net.synero.shzh.yqcx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.synero.shzh.yqcx.jiangxi.qingdao.entity.YQJsonData;

public final class RainfallAnalyzer {
    List dataList = null;
    List drpValues = new ArrayList();
    String summary = "";
    String remark = "";
    boolean hasMaxTie = false;
    boolean hasMinTie = false;
    boolean flag = false;
    double total = 0;
    double durationHours = 0;
    
    /**
     * One name per level, from lightest (index 0) to heaviest (index 5).
     */
    private String[] levelNames = new String[] {"小雨", "中雨", "大雨", "暴雨", "大暴雨", "特大暴雨"};
    /**
     * Each table holds five lower bounds followed by the five matching upper bounds, so level i
     * spans thresholds[i] to thresholds[5 + i]. The sixth level has only the open range above the
     * last upper bound.
     */
    private double[] lightThresholds = new double[] {0.1, 3.0, 10.0, 20.0, 50.0, 2.9, 9.9, 19.9, 49.9, 99.9};
    private double[] moderateThresholds = new double[] {0.1, 5.0, 15.0, 30.0, 70.0, 4.9, 14.9, 29.9, 69.9, 139.9};
    private double[] heavyThresholds = new double[] {0.1, 10.0, 25.0, 50.0, 100.0, 9.9, 24.9, 49.9, 99.9, 249.9};
    
    /**
     * Points at the table that initThresholds picks, and stays null when dataList was null.
     */
    private double[] thresholds = null;
    
    private ArrayList lightRain = new ArrayList();
    private ArrayList moderateRain = new ArrayList();
    private ArrayList heavyRain = new ArrayList();
    private ArrayList stormRain = new ArrayList();
    private ArrayList heavyStormRain = new ArrayList();
    private ArrayList extremeRain = new ArrayList();
    
    /**
     * Filled by groupByLevel with the six level lists, in the order of levelNames.
     */
    private ArrayList groups = new ArrayList(levelNames.length);

    /**
     * 
     * @param dataList 雨情站产生的数据
     * @param durationHours 选择的时间段的小时数
     */
    public RainfallAnalyzer(List dataList, double durationHours) {
        // With a null list nothing else is set up, so thresholds stays null and the other methods
        // cannot be used.
        this.dataList = dataList;
        if(this.dataList != null) {
            this.durationHours = durationHours;
            initThresholds();
            computeTies();
        }
    }
    
    private String levelLabel(int labelIndex) {
        StringBuilder sb = new StringBuilder();
        // Example with the light table and index 1: "中雨:3.0-9.9(%1$s项)". The %1$s is left for a
        // later String.format to fill with a count.
        sb.append(levelNames[labelIndex]).append(":").append(thresholds[labelIndex]).append("-").append(thresholds[thresholds.length/2 + labelIndex]).append("(%1$s项)");
        return sb.toString();
    }
    
    /**
     * 初始化站级阈值并按照时间段的小时数确定测站级别阈值和测站阈值数组
     */
    private void initThresholds() {
        // Values are copied in list order, so index i in drpValues matches record i in dataList.
        for(Object obj : dataList) {  
            YQJsonData data = (YQJsonData) obj;  
            drpValues.add(data.DRP);
        }  

        //根据时间段的小时数确定测站级别阈值和测站阈值数组，时间段在6小时内为小雨阈值，时间段在6到12小时为中雨阈值，时间段超过12小时为大雨阈值
        if(durationHours < 6) {
            thresholds =  lightThresholds;
            heavyThresholds = null;
            moderateThresholds = null;
        } else if(6 <= durationHours && durationHours < 12) {
            thresholds =  moderateThresholds;
            heavyThresholds = null;
            lightThresholds = null;
        } else if(12 <= durationHours) {
            thresholds =  heavyThresholds;
            moderateThresholds = null;
            lightThresholds = null;
        }
    }
    
    /**
     * Collections.max throws on an empty list, so this method, minDrp and every method that calls
     * them need at least one record.
     */
    private double maxDrp() {
        return (Double) Collections.max(drpValues);
    }
    
    private double minDrp() {
        return (Double) Collections.min(drpValues);
    }

    private void computeTies() {
        int maxTies = 0;
        int minTies = 0;
        for(int i=0;i<drpValues.size();i++) {
            // Counts how many values equal each extreme. For example, [5.0, 5.0, 1.0] gives
            // maxTies 2 and minTies 1, so hasMaxTie is true and hasMinTie is false.
            if((double)(drpValues.get(i)) == maxDrp()) {
                maxTies++;
            }
            if((double)(drpValues.get(i)) == minDrp()) {
                minTies++;
            }
        }
        hasMaxTie = maxTies > 1;
        hasMinTie = minTies > 1;
    }
    
    /**
     * stnms must hold at least four names, because indices 0 to 3 are read. Every record whose
     * STNM matches one of them is left out of both the sum and the count. If every record is
     * excluded, the divisor is zero and the double division gives NaN or infinity.
     */
    public double averageExcluding(String[] stnms) {
        ArrayList skip_indexes = new ArrayList();
        for(int i=0;i<dataList.size();i++) {
            if(((YQJsonData)dataList.get(i)).STNM.equals(stnms[0]) 
                    || ((YQJsonData)dataList.get(i)).STNM.equals(stnms[1])
                    || ((YQJsonData)dataList.get(i)).STNM.equals(stnms[2])
                    || ((YQJsonData)dataList.get(i)).STNM.equals(stnms[3])) {
                skip_indexes.add(i);
            }
        }
        double total = 0;
        for(int i=0;i<drpValues.size();i++) {
            if(!skip_indexes.contains(i)) {
                total += (double)(drpValues.get(i));
            }
        }
        return total/(drpValues.size() - skip_indexes.size());
    }
    
    public String maxStation() {
        // indexOf returns the first match, so when the maximum is tied the earliest such station
        // in list order is reported.
        return ((YQJsonData)dataList.get(drpValues.indexOf(maxDrp()))).STNM;
    }
    
    public String minStation() {
        return ((YQJsonData)dataList.get(drpValues.indexOf(minDrp()))).STNM;
    }

    public boolean isAllZero() {
        return maxDrp() == minDrp() && maxDrp() == 0;
    }

    /**
     * Each station goes to the first level whose closed range contains its DRP, and values below
     * thresholds[0] go into no group. Example with the light table: 5.0 is outside [0.1, 2.9] but
     * inside [3.0, 9.9], so it goes to moderateRain. The level lists and groups are instance
     * fields, so each call adds to whatever earlier calls left in them.
     */
    public ArrayList groupByLevel() {
        int stnSize = dataList.size();
        YQJsonData obj = null;
        for(int i=0;i<stnSize;i++) {  
            obj = (YQJsonData) dataList.get(i); 
            double fi = obj.DRP;
            if(thresholds[0] <= fi && fi <= thresholds[5]) {
                lightRain.add(obj);
                continue;
            }
            if(thresholds[1] <= fi && fi <= thresholds[6]) {
                moderateRain.add(obj);
                continue;
            }
            if(thresholds[2] <= fi && fi <= thresholds[7]) {
                heavyRain.add(obj);
                continue;
            }
            if(thresholds[3] <= fi && fi <= thresholds[8]) {
                stormRain.add(obj);
                continue;
            }
            if(thresholds[4] <= fi && fi <= thresholds[9]) {
                heavyStormRain.add(obj);
                continue;
            }
            if(fi > thresholds[9]) {
                extremeRain.add(obj);
                continue;
            }
        }
        groups.add(lightRain);
        groups.add(moderateRain);
        groups.add(heavyRain);
        groups.add(stormRain);
        groups.add(heavyStormRain);
        groups.add(extremeRain);
        return groups;
    }
    
    public String lightLabel() {
        return levelLabel(0);
    }
    
    public String moderateLabel() {
        return levelLabel(1);
    }
    
    public String heavyLabel() {
        return levelLabel(2);
    }
    
    public String stormLabel() {
        return levelLabel(3);
    }
    
    public String heavyStormLabel() {
        return levelLabel(4);
    }
    
    public String extremeLabel() {
        StringBuilder sb = new StringBuilder();
        // The lower bound is the last upper bound plus 0.1; with the light table that is 99.9 +
        // 0.1.
        sb.append(levelNames[5]).append(":").append(thresholds[thresholds.length-1] + 0.1).append("以上(%1$s项)");
        return sb.toString();
    }
}
