// Part of the stand-in for the ObjectBox database on Linux Arm (see BoxStore): the property flags
// that MyObjectBox declares its model with.
package io.objectbox.model;

public final class PropertyFlags {
    public static final int ID = 1;
    public static final int NON_PRIMITIVE_TYPE = 2;
    public static final int NOT_NULL = 4;
    public static final int INDEX_HASH = 2048;

    private PropertyFlags() {
    }
}
