package com.zenvotra.nineapps.model;

import java.util.List;

/**
 * The hot-recommended list with the code that its response carried.
 */
public class RecommendList {
    private int code;
    private List<RecommendInfo> mRecommendInfoList;

    public void setCode(int code) {
        this.code = code;
    }

    public List<RecommendInfo> getmRecommendInfoList() {
        return mRecommendInfoList;
    }

    public void setmRecommendInfoList(List<RecommendInfo> mRecommendInfoList) {
        this.mRecommendInfoList = mRecommendInfoList;
    }
}
