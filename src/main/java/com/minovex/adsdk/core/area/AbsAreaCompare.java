/*
 * Base for a chain of per-attribute rules that decide whether an AdUserDomain config fits the
 * current user and which of two domains ranks first. Each subclass checks one attribute and, when
 * its check passes or the attribute is unset, hands the same call on to the instance from
 * getNextPriorityAreaCompare. The helpers here let switchDomain implementations rank domains by
 * how narrow their list or interval is, and the narrower one wins.
 */
package com.minovex.adsdk.core.area;

import java.util.List;

public abstract class AbsAreaCompare implements IAreaCompare {
    /**
     * Return codes of switchListDomain, seen from the first list: -1 when it strictly covers the
     * second, 1 when the second strictly covers it, and 0 otherwise.
     */
    public static final int IS_BIGGER_DOMAIN = -1;
    public static final int IS_SAME_DOMAIN = 0;
    public static final int IS_SMALLER_DOMAIN = 1;

    private static boolean listIsEmpty(List<String> list) {
        return null == list || list.size() == 0;
    }

    /**
     * Each shown subclass builds a new instance on every call, so the chain holds no shared state;
     * a subclass that returns null must not delegate.
     */
    protected abstract IAreaCompare getNextPriorityAreaCompare();

    /**
     * 切换 domain 时, 固定取区间后一个数值
     * @param list
     * @return
     */
    protected int parseIntervalEndValue(List<String> list) {
        int result;
        // A list with fewer than two entries has no upper bound, so the end is open; unparsable or
        // negative values fall back the same way, e.g. ["3","x"] gives Integer.MAX_VALUE.
        if (null == list || list.size() <= 1) {
            result = Integer.MAX_VALUE;
        } else {
            try {
                result = Integer.parseInt(list.get(1));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                result = Integer.MAX_VALUE;
            }
            if (result < 0) {
                result = Integer.MAX_VALUE;
            }
        }
        return result;
    }

    /**
     * 切换 domain 时, 固定取区间前一个数值
     * @param list
     * @return
     */
    protected int parseIntervalStartValue(List<String> list) {
        int result;
        // Missing, unparsable or negative start values become 0, e.g. ["-2","9"] gives 0.
        if (null == list || list.size() <= 0) {
            result = 0;
        } else {
            try {
                result = Integer.parseInt(list.get(0));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                result = 0;
            }
            if (result < 0) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * @param aList
     * @param bList
     * @return 1: aList domain 小于 bList domain; -1: domain 较大; 0: 相同或者完全不包含;
     */
    protected int switchListDomain(List<String> aList, List<String> bList) {
        // An empty or null list means unrestricted and so counts as the widest, e.g. a null
        // against b [US] gives IS_BIGGER_DOMAIN.
        if (listIsEmpty(aList) && listIsEmpty(bList)) {
            return IS_SAME_DOMAIN;
        }

        if (listIsEmpty(aList)) {
            return IS_BIGGER_DOMAIN;
        } else if (listIsEmpty(bList)) {
            return IS_SMALLER_DOMAIN;
        }

        // Strict containment needs both containsAll and a larger size: a [US,UK] against b [US]
        // gives IS_BIGGER_DOMAIN, while overlapping lists like [US,UK] and [US,FR] fall through to
        // IS_SAME_DOMAIN. Sizes count duplicate entries.
        if (aList.containsAll(bList) && aList.size() > bList.size()) {
            // aList值范围大,优先bList
            return IS_BIGGER_DOMAIN;
        }

        if (bList.containsAll(aList) && bList.size() > aList.size()) {
            // bList值范围大,优先aList
            return IS_SMALLER_DOMAIN;
        }

        return IS_SAME_DOMAIN;
    }

}
