package com.beldanor.appv2.widget.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendored chart library's column: its segments and whether their value labels
 * show always or only for the selected column.
 */
public class Column {
    private List<SubcolumnValue> values;
    boolean hasLabels;
    boolean hasLabelsOnlyForSelected;

    public Column(List<SubcolumnValue> values) {
        this.values = values == null ? new ArrayList<SubcolumnValue>() : values;
    }

    public List<SubcolumnValue> getValues() {
        return values;
    }

    public Column setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public Column setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }
}
