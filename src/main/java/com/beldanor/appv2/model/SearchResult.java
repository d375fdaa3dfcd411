/*
 * Wraps a single list of BuildingImage; the setter keeps the caller's list object itself rather
 * than a copy.
 */
package com.beldanor.appv2.model;

import java.util.List;

public class SearchResult {
    private List<BuildingImage> results;

    public List<BuildingImage> getResults() {
        return results;
    }

    public void setResults(List<BuildingImage> results) {
        this.results = results;
    }
}
