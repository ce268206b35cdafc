/*
 * List entry for a scheduled program: it copies sequence, strength and rate from a ProgramSettings
 * when built and carries a selected flag that swipe handling sets and clears.
 */
package com.dornevia.falcon.home.programs.programlist.model;

import com.dornevia.falcon.home.programs.programlist.ProgramListAdapter;
import com.dornevia.falcon.service.ProgramSettings;

public class ScheduledProgramEntry extends ProgramEntry {
    private int sequence;
    private int strength;
    private int rate;
    private boolean selected;

    public ScheduledProgramEntry(ProgramSettings program, ProgramListAdapter.ItemType type) {
        super(type);
        // A null program leaves every number at 0 and selected false, which are the Java field
        // defaults.
        if (program != null) {
            this.sequence = program.getLegacyLevel();
            this.strength = program.getStrength();
            this.rate = program.getRate();
            this.selected = false;
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean isSelected() {
        return selected;
    }
}
