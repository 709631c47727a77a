package com.zenvotra.nineapps.model;

/**
 * A product of the search pages; the same fields as a recommended one.
 */
public class SearchProductInfo extends RecommendInfo {
}
