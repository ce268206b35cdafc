/*
 * Immutable row and column pair of integers, fixed at construction and read only through getters.
 */
package com.dornevia.falcon.service.rssi;

public class Point2 {
    private int row;
    private int column;

    public Point2(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return this.row;
    }

    public int getColumn() {
        return this.column;
    }
}
