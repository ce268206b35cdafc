package com.dornevia.falcon.d.finetuning;

/**
 * The three equalizer bands of a program: first = low, second = mid, third = high.
 */
public class Finetuning {

    public int first;
    public int second;
    public int third;

    public Finetuning() {
    }

    /**
     * Copies low, mid and high from a {low, mid, high} array; a null array leaves all bands 0.
     */
    public Finetuning(int[] values) {
        if (values != null) {
            first = values[0];
            second = values[1];
            third = values[2];
        }
    }
}
