/*
 * Supplies ObjectBox with FilterEntity metadata: entity id 2, five Property descriptors, the
 * FilterEntityCursor factory and an id getter used by the cursor. The store reads it through the
 * EntityInfo getters after MyObjectBox.builder registers __INSTANCE. FilterEntityCursor copies its
 * property ids from the static fields here.
 */
package com.telmetia.celebritycam.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class FilterEntity_ implements EntityInfo<FilterEntity> {
    public static final String __DB_NAME = "FilterEntity";
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "FilterEntity";
    public static final Class<FilterEntity> __ENTITY_CLASS = FilterEntity.class;
    public static final CursorFactory<FilterEntity> __CURSOR_FACTORY = new FilterEntityCursor.Factory();
    static final FilterEntity_.FilterEntityIdGetter __ID_GETTER = new FilterEntity_.FilterEntityIdGetter();
    /**
     * __INSTANCE must be created before the static block runs, because every Property built there
     * takes it as its owner.
     */
    public static final FilterEntity_ __INSTANCE = new FilterEntity_();
    public static final Property<FilterEntity> id;
    public static final Property<FilterEntity> name;
    public static final Property<FilterEntity> resourceId;
    public static final Property<FilterEntity> style;
    public static final Property<FilterEntity> isVip;
    public static final Property<FilterEntity>[] __ALL_PROPERTIES;
    public static final Property<FilterEntity> __ID_PROPERTY;

    public FilterEntity_() {
    }

    public Class<FilterEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public String getEntityName() {
        return "FilterEntity";
    }

    public int getEntityId() {
        return 2;
    }

    public Property<FilterEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<FilterEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    public IdGetter<FilterEntity> getIdGetter() {
        return __ID_GETTER;
    }

    public CursorFactory<FilterEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    public String getDbName() {
        return "FilterEntity";
    }

    static {
        // The arguments are the ordinal, then the model property id, and the id is one above the
        // ordinal. For example, isVip has ordinal 4 and id 5, which matches its id in MyObjectBox.
        id = new Property(__INSTANCE, 0, 1, Long.class, "id", true, "id");
        name = new Property(__INSTANCE, 1, 2, String.class, "name");
        resourceId = new Property(__INSTANCE, 2, 3, Integer.TYPE, "resourceId");
        style = new Property(__INSTANCE, 3, 4, Integer.TYPE, "style");
        isVip = new Property(__INSTANCE, 4, 5, Boolean.TYPE, "isVip");
        // This array is built last so it holds no null entries. Its order follows the ordinals.
        __ALL_PROPERTIES = new Property[]{id, name, resourceId, style, isVip};
        __ID_PROPERTY = id;
    }

    static final class FilterEntityIdGetter implements IdGetter<FilterEntity> {
        FilterEntityIdGetter() {
        }

        /**
         * Maps a null id to 0, the value ObjectBox reads as not yet stored, so put then assigns a
         * fresh id.
         */
        public long getId(FilterEntity object) {
            Long id = object.getId();
            return id != null ? id : 0L;
        }
    }
}
