package com.beldanor.appv2.widget.hellocharts.model;

import java.util.List;

/**
 * Stand-in for the vendored chart library's column: hellocharts-library's Column, taking the
 * app's segments.
 */
public class Column extends lecho.lib.hellocharts.model.Column {
    public Column(List<SubcolumnValue> values) {
        super((List) values);
    }
}
