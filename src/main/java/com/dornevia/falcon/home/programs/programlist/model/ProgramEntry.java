/*
 * Base list entry that only records its ProgramListAdapter.ItemType, set once in the constructor
 * and returned by getProgram.
 */
package com.dornevia.falcon.home.programs.programlist.model;

import com.dornevia.falcon.home.programs.programlist.ProgramListAdapter;

public class ProgramEntry {
    private ProgramListAdapter.ItemType program;

    public ProgramEntry(ProgramListAdapter.ItemType program) {
        this.program = program;
    }

    public ProgramListAdapter.ItemType getProgram() {
        return program;
    }
}
