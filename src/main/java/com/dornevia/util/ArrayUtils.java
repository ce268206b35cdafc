/*
 * Linear search helpers for int arrays.
 */
package com.dornevia.util;

public class ArrayUtils {

    public static boolean contains(int array[], int number) {
        return indexOf(array, number) != -1;
    }

    public static int indexOf(int array[], int number) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (number == array[i]) {
                    return i;
                }
            }
        }
        // A null array or no match gives -1; with duplicates, the first index wins.
        return -1;
    }
}
