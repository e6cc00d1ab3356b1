/*
 * Shared helpers for area comparators. They compare strings null-safely and ignoring case. They
 * read device and user facts from the user-tag data, falling back to a default whenever that
 * lookup throws. They also parse start/end ranges from config lists and turn dotted version names
 * into fixed-width digit strings, so versions can be compared as longs against MAX_VERSION.
 * Subclasses supply the next comparator through getNextPriorityAreaCompare.
 */
package com.minovex.abtest.area;

import com.drarania.usertag.LearningsUserTag;
import com.minovex.abtest.util.AbTestLog;

import java.util.List;

public abstract class AbsAreaCompare implements IAreaCompare {

    // 15 digits
    protected static final long MAX_VERSION = 999999999999999L;

    // --------------------------------- public
    /**
     * Whether the two strings are equal
     *
     * @param str1 str1
     * @param str2 str2
     * @return true be equal
     */
    public static boolean equals(String str1, String str2) {
        // Two nulls count as equal, and exactly one null counts as unequal. Otherwise the values
        // are trimmed and compared ignoring case, so " US " equals "us".
        if (str1 == null && str2 == null) {
            return true;
        }

        if (str1 == null || str2 == null) {
            return false;
        }

        return str1.trim().equalsIgnoreCase(str2.trim());
    }

    // -------------------------------- protect use

    protected long String2Long(String value) {
        long result;
        try {
            // A null or non-numeric input makes parseLong throw, and the method returns 0 instead.
            result = Long.parseLong(value);
        } catch (Throwable e) {
            result = 0;
        }
        return result;
    }

    protected String getUserDeviceCategory() {
        try {
            return LearningsUserTag.getUserTagData().getInnerTagData().getDeviceCategoryData().getTag().getName();
        } catch (Throwable e) {
            AbTestLog.log("getUserDeviceCategory() no UserTag SDK");
            return "";
        }
    }

    protected double getUserDeviceRam() {
        double ram;
        try {
            // Any failure along the lookup chain returns 0.0. A successful read is divided by
            // 1024, so a value of 4096 yields 4.0.
            ram = LearningsUserTag.getUserTagData().getInnerTagData().getDeviceRamData().getValue().doubleValue();
        } catch (Throwable e) {
            AbTestLog.log("getUserDeviceRam() no UserTag SDK");
            return 0.0;
        }

        return ram / 1024.0;
    }

    protected String getUserDeviceResolution() {
        try {
            return LearningsUserTag.getUserTagData().getInnerTagData().getDeviceResolutionData().getTag().getName();
        } catch (Throwable e) {
            AbTestLog.log("getUserDeviceResolution() no UserTag SDK");
            return "";
        }
    }

    protected String getUserFirstAppVersion() {
        try {
            return LearningsUserTag.getUserTagData().getInnerTagData().getFirstAppVersion();
        } catch (Throwable e) {
            AbTestLog.log("getUserFirstAppVersion() no UserTag SDK");
            return "0";
        }
    }

    protected int getUserLivingDay() {
        try {
            // A failed lookup returns -1, which stays below a start value of 0 after parsing.
            return LearningsUserTag.getUserTagData().getInnerTagData().getLivingDay();
        } catch (Throwable e) {
            AbTestLog.log("getUserLivingDay() no UserTag SDK");
            return -1;
        }
    }

    protected String getUserOsVersion() {
        try {
            return LearningsUserTag.getUserTagData().getInnerTagData().getOsVersion();
        } catch (Throwable e) {
            AbTestLog.log("getUserOsVersion() no UserTag SDK");
            return "0";
        }
    }

    protected boolean isListEmpty(List<String> list) {
        return list == null || list.isEmpty();
    }

    protected int parseEndValueInteger(List<Integer> list) {
        int endValue = Integer.MAX_VALUE;
        // The end is the second element. Fewer than two elements, a null element (which fails
        // unboxing and is caught), or a negative value all leave Integer.MAX_VALUE, so [3, -1]
        // means from 3 with no upper bound.
        if (list != null && list.size() > 1) {
            try {
                endValue = list.get(1);
            } catch (Throwable ignored) {

            }

            if (endValue < 0) {
                endValue = Integer.MAX_VALUE;
            }
        }
        return endValue;
    }

    protected long parseEndValueLong(List<String> list) {
        // Same rule as the integer version, but read from strings and defaulting to the 15-digit
        // MAX_VERSION.
        long endValue = MAX_VERSION;
        if (list != null && list.size() > 1) {
            try {
                endValue = String2Long(list.get(1));
            } catch (Throwable ignored) {

            }

            if (endValue < 0) {
                endValue = MAX_VERSION;
            }
        }
        return endValue;
    }

    protected int parseStartValueInteger(List<Integer> list) {
        int startValue = 0;
        // The start is the first element. An empty list, a null list or a negative value gives 0,
        // so [-5, 10] starts at 0.
        if (list != null && !list.isEmpty()) {
            try {
                startValue = list.get(0);
            } catch (Throwable ignored) {

            }

            if (startValue < 0) {
                startValue = 0;
            }
        }
        return startValue;
    }

    protected long parseStartValueLong(List<String> list) {
        long startValue = 0;
        if (list != null && !list.isEmpty()) {
            try {
                startValue = String2Long(list.get(0));
            } catch (Throwable ignored) {

            }

            if (startValue < 0) {
                startValue = 0;
            }
        }
        return startValue;
    }

    protected String versionName2VersionNum(String appVersionName) {
        // Precondition: appVersionName is non-null. Each dot segment of one to three characters is
        // left-padded to three digits, and longer or empty segments are dropped. The result is
        // then padded with "000" up to five segments, so "1.2.10" becomes "001002010000000",
        // matching the 15-digit MAX_VERSION.
        final String[] nameArr = appVersionName.split("\\.");
        final StringBuilder builder = new StringBuilder();

        for (String val : nameArr) {
            if (val.length() == 3) {
                builder.append(val);
            } else if (val.length() == 2) {
                builder.append("0").append(val);
            } else if (val.length() == 1) {
                builder.append("00").append(val);
            }
        }

        // If the name has five or more segments, this loop adds nothing.
        for (int i = nameArr.length; i < 5; i++) {
            builder.append("000");
        }

        return builder.toString();
    }

    protected abstract IAreaCompare getNextPriorityAreaCompare();

}
