package com.zenvotra.nineapps.model;

import java.util.List;

/**
 * The home tab's product list.
 */
public class HomeList {
    private List<HomeListInfo> homeListInfoList;

    public List<HomeListInfo> getHomeListInfoList() {
        return homeListInfoList;
    }

    public void setHomeListInfoList(List<HomeListInfo> homeListInfoList) {
        this.homeListInfoList = homeListInfoList;
    }

    /**
     * A product of the home list; the same fields as a recommended one.
     */
    public static class HomeListInfo extends RecommendInfo {
    }
}
