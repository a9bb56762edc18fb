/*
 * Names three media kinds with the int codes 1, 2 and 4, read through getValue.
 */
package com.briretix.student.lib.model;

// Bit flags of LiveInfoEntity.mediaType
public enum TLiveClassMediaType {
    /**
     * Each value is a single distinct bit, so a sum such as 5 splits only into AUDIO (1) and LIVE
     * (4), testable with value & getValue().
     */
    AUDIO(1), VIDEO(2), LIVE(4);

    private final int value;

    TLiveClassMediaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
