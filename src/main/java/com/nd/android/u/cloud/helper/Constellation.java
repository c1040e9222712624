/*
 * Maps a date to a star sign name, choosing by month and a cutoff day that differs for each month.
 */
package com.nd.android.u.cloud.helper;

import java.util.Date;

/**
 * 根据日期获取星座工具
 */
public class Constellation {
    /**
     * Null returns "". Date.getMonth is 0-based, so case 0 is January. A day on or after the
     * cutoff gets the sign that starts in that month, and earlier days get the previous sign. For
     * example, March 21 gives month 2 and 21 >= 21, so 白羊座; March 20 gives 双鱼座.
     */
    public static String getConstellation(Date date) {
        if (date == null) {
            return "";
        }
        String constellation = ""; 
        int month = date.getMonth(); 
        int day = date.getDate(); 
        switch (month) { 
            case 0: 
                constellation = day >= 20 ? "水瓶座" : "摩羯座"; 
                break; 
            case 1: 
                constellation = day >= 19 ? "双鱼座" : "水瓶座"; 
                break; 
            case 2: 
                constellation = day >= 21 ? "白羊座" : "双鱼座"; 
                break; 
            case 3: 
                constellation = day >= 20 ? "金牛座" : "白羊座"; 
                break; 
            case 4: 
                constellation = day >= 21 ? "双子座" : "金牛座"; 
                break; 
            case 5: 
                constellation = day >= 22 ? "巨蟹座" : "双子座"; 
                break; 
            case 6: 
                constellation = day >= 23 ? "狮子座" : "巨蟹座"; 
                break; 
            case 7: 
                constellation = day >= 23 ? "处女座" : "狮子座"; 
                break; 
            case 8: 
                constellation = day >= 23 ? "天秤座" : "处女座"; 
                break; 
            case 9: 
                constellation = day >= 24 ? "天蝎座" : "天秤座"; 
                break; 
            case 10: 
                constellation = day >= 23 ? "射手座" : "天蝎座"; 
                break; 
            case 11: 
                constellation = day >= 22 ? "魔羯座" : "射手座"; 
                break; 
        } 
        return constellation; 
	}
}
