/*
 * Adds a text label to a program list entry; the label is fixed at construction and read back
 * through getLabel.
 */
package com.dornevia.falcon.home.programs.programlist.model;

import com.dornevia.falcon.home.programs.programlist.ProgramListAdapter;

public class LabelledProgramEntry extends ProgramEntry {
    private String label;

    public LabelledProgramEntry(ProgramListAdapter.ItemType type, String label) {
        super(type);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
