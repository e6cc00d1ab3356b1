// Stand-in for the maker's user-tag library (com.drarania.usertag): the user's tags.
package com.drarania.usertag;

import com.drarania.usertag.data.AfData;

public class UserTagData {
    private final InnerTagData mInnerTagData;

    public UserTagData(InnerTagData innerTagData) {
        mInnerTagData = innerTagData;
    }

    public InnerTagData getInnerTagData() {
        return mInnerTagData;
    }

    public static class InnerTagData {
        private final AfData mAfData;
        private final AdValueData mAdValueData;
        private final String mOptimizeGoal;
        private final String mOptimizeModel;

        public InnerTagData(AfData afData, String adValue, String optimizeGoal, String optimizeModel) {
            mAfData = afData;
            mAdValueData = new AdValueData(new Tag(adValue));
            mOptimizeGoal = optimizeGoal;
            mOptimizeModel = optimizeModel;
        }

        public AfData getAfData() {
            return mAfData;
        }

        public AdValueData getAdValueData() {
            return mAdValueData;
        }

        public String getOptimizeGoal() {
            return mOptimizeGoal;
        }

        public String getOptimizeModel() {
            return mOptimizeModel;
        }
    }

    public static class AdValueData {
        private final Tag mTag;

        AdValueData(Tag tag) {
            mTag = tag;
        }

        public Tag getTag() {
            return mTag;
        }
    }

    public static class Tag {
        private final String mName;

        Tag(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
