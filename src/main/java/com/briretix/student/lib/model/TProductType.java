/*
 * Maps the single product kind CLASS to the int 1; use getValue for that number, since ordinal()
 * would give 0.
 */
package com.briretix.student.lib.model;

public enum TProductType {
    CLASS(1);

    private final int value;

    TProductType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
