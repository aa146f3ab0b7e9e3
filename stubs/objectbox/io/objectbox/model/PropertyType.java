// Part of the stand-in for the ObjectBox database on Linux Arm (see BoxStore): the property type
// codes that MyObjectBox declares its model with.
package io.objectbox.model;

public final class PropertyType {
    public static final short Bool = 1;
    public static final short Int = 5;
    public static final short Long = 6;
    public static final short String = 9;

    private PropertyType() {
    }
}
