package com.zenvotra.nineapps.model;

import java.util.List;

/**
 * A search page's list with the code that its response carried.
 */
public class SearchProductList {
    private int code;
    private List<SearchProductInfo> searchProductInfos;

    public void setCode(int code) {
        this.code = code;
    }

    public List<SearchProductInfo> getSearchProductInfos() {
        return searchProductInfos;
    }

    public void setSearchProductInfos(List<SearchProductInfo> searchProductInfos) {
        this.searchProductInfos = searchProductInfos;
    }
}
