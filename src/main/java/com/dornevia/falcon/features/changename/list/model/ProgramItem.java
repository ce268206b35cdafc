/*
 * One list row's program type code, fixed when the row is created.
 */
package com.dornevia.falcon.features.changename.list.model;

public class ProgramItem {

    private int key;

    public ProgramItem(int key) {
        this.key = key;
    }


    public int getKey() {
        return key;
    }
}
