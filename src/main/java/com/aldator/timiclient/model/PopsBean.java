/*
 * Describes one popup with its icon, texts, link and type code, and holds the type constants, a
 * label lookup by type, and format templates whose placeholders are filled to build per-popup key
 * and value strings.
 */
package com.aldator.timiclient.model;

public class PopsBean {
    public int icon;
    public String title;
    public String desc;
    public String label;
    public String link;
    public int type;
    /**
     * Stays 0 until a popup id is assigned; neither constructor sets it.
     */
    public long popId = 0L;
    public int coinNum;
    // 新人弹窗：
    public static final int TYPE_DAY_1 = 1;
    public static final int TYPE_DAY_2 = 2;
    public static final int TYPE_DAY_3 = 3;
    /**
     * The seventh-day popup has code 4, not 7, so compare against this constant rather than the
     * day number.
     */
    public static final int TYPE_DAY_7 = 4;
    // 广告弹窗
    public static final int TYPE_ADVERT = 5;
    // 预算超支弹窗：
    public static final int TYPE_BUDGET = 6;
    // 总天数
    public static final int TYPE_TOTAL_DAY = 7;
    // 对比弹窗：
    public static final int TYPE_SURPASS = 8;
    // 年度弹窗
    public static final int TYPE_REPORT = 9;

    /**
     * Templates for String.format: each %s takes one argument, so POP_BUDGET_KEY needs two
     * arguments and POP_BUDGET_VALUE three.
     */
    public static final String POP_AD_KEY = "pop_ad_key_%s";
    public static final String POP_AD_DAY_KEY = "pop_ad_day_key";
    public static final String POP_BUDGET_KEY = "pop_budget_%s_%s";
    public static final String POP_REPORT_KEY = "pop_report_key_%s_%s";
    public static final String POP_COMPARE_ALL_KEY = "pop_compare_all_%s";
    public static final String POP_COMPARE_TYPE_KEY = "pop_compare_type_%s_%s";

    public static final String POP_AD_DAY_VALUE = "pop_ad_%s_%s";
    public static final String POP_BUDGET_VALUE = "%s_%s_%s";
    public static final String POP_COMPARE_VALUE = "pop_compare_%s_%s_%s";

    /**
     * Uses %d, so it must be formatted with an integer; a String argument makes String.format
     * throw.
     */
    public static final String POP_ACCOUNT_DAYS_TIME = "pop_account_%d_days_time";

    public PopsBean(){}

    /**
     * Leaves popId and coinNum at 0.
     */
    public PopsBean(int icon, String title, String desc, String label, String link, int type) {
        this.icon = icon;
        this.title = title;
        this.link = link;
        this.desc = desc;
        this.label = label;
        this.type = type;
    }
    /**
     * Returns an empty string for any type outside 1 to 9, such as 0; the four new-user codes 1 to
     * 4 share one label.
     */
    public String getTypeStr(){
        String typeStr = "";
        switch (type){
            case TYPE_ADVERT: //广告弹窗
                typeStr = "广告弹窗";
                break;
            case TYPE_REPORT: //年度弹窗
                typeStr = "年度收支弹窗";
                break;
            case TYPE_DAY_1:
            case TYPE_DAY_2:
            case TYPE_DAY_3:
            case TYPE_DAY_7:
                typeStr = "新用户弹窗";
                break;
            case TYPE_BUDGET:
                typeStr = "预算超支弹窗";
                break;
            case TYPE_SURPASS:
                typeStr = "上月对比弹窗";
                break;
            case TYPE_TOTAL_DAY:
                typeStr = "累计记账弹窗";
                break;
        }
        return typeStr;
    }
}
