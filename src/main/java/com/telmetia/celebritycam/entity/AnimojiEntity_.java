/*
 * Describes AnimojiEntity to ObjectBox: its store name and entity id, one Property per field, a
 * factory that builds AnimojiEntityCursor instances, and a getter that reads the id. The store
 * reads this metadata through the EntityInfo methods once MyObjectBox.builder registers
 * __INSTANCE, and queries use the public Property fields. Field order matters here. __INSTANCE is
 * created before the Property fields that take it as their owner. The static block builds the
 * arrays only after every Property exists.
 */
package com.telmetia.celebritycam.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class AnimojiEntity_ implements EntityInfo<AnimojiEntity> {
    public static final String __DB_NAME = "AnimojiEntity";
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "AnimojiEntity";
    public static final Class<AnimojiEntity> __ENTITY_CLASS = AnimojiEntity.class;
    public static final CursorFactory<AnimojiEntity> __CURSOR_FACTORY = new AnimojiEntityCursor.Factory();
    static final AnimojiEntity_.AnimojiEntityIdGetter __ID_GETTER = new AnimojiEntity_.AnimojiEntityIdGetter();
    public static final AnimojiEntity_ __INSTANCE = new AnimojiEntity_();
    /**
     * Each Property takes its position in __ALL_PROPERTIES first and its model property id second.
     * For bundleName that is ordinal 1 but id 5, the same id MyObjectBox gives it. The id property
     * is a boxed Long and is marked as the id by the true argument.
     */
    public static final Property<AnimojiEntity> id = new Property(__INSTANCE, 0, 1, Long.class, "id", true, "id");
    public static final Property<AnimojiEntity> bundleName = new Property(__INSTANCE, 1, 5, String.class, "bundleName");
    public static final Property<AnimojiEntity> categoryId = new Property(__INSTANCE, 2, 14, String.class, "categoryId");
    public static final Property<AnimojiEntity> icon = new Property(__INSTANCE, 3, 3, String.class, "icon");
    public static final Property<AnimojiEntity> bundleURL = new Property(__INSTANCE, 4, 6, String.class, "bundleURL");
    public static final Property<AnimojiEntity> localBundlePath = new Property(__INSTANCE, 5, 4, String.class, "localBundlePath");
    public static final Property<AnimojiEntity> jsonPath = new Property(__INSTANCE, 6, 12, String.class, "jsonPath");
    /**
     * The int, long and boolean fields use the primitive TYPE classes, which matches the NOT_NULL
     * flag the model sets on each of them.
     */
    public static final Property<AnimojiEntity> lockType = new Property(__INSTANCE, 7, 15, Integer.TYPE, "lockType");
    public static final Property<AnimojiEntity> createdAt = new Property(__INSTANCE, 8, 8, Long.TYPE, "createdAt");
    public static final Property<AnimojiEntity> updatedAt = new Property(__INSTANCE, 9, 9, Long.TYPE, "updatedAt");
    public static final Property<AnimojiEntity> isVisible = new Property(__INSTANCE, 10, 10, Boolean.TYPE, "isVisible");
    public static final Property<AnimojiEntity> sort = new Property(__INSTANCE, 11, 11, Integer.TYPE, "sort");
    public static final Property<AnimojiEntity> multiFace = new Property(__INSTANCE, 12, 13, Boolean.TYPE, "multiFace");
    public static final Property<AnimojiEntity> hasBeauty = new Property(__INSTANCE, 13, 16, Boolean.TYPE, "hasBeauty");
    public static final Property<AnimojiEntity> type = new Property(__INSTANCE, 14, 17, Integer.TYPE, "type");
    public static final Property<AnimojiEntity>[] __ALL_PROPERTIES;
    public static final Property<AnimojiEntity> __ID_PROPERTY;

    public AnimojiEntity_() {
    }

    public Class<AnimojiEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public String getEntityName() {
        return "AnimojiEntity";
    }

    public int getEntityId() {
        return 1;
    }

    public Property<AnimojiEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<AnimojiEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    public IdGetter<AnimojiEntity> getIdGetter() {
        return __ID_GETTER;
    }

    public CursorFactory<AnimojiEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    public String getDbName() {
        return "AnimojiEntity";
    }

    static {
        // Array order follows the ordinals 0 to 14, so index i of this array holds the property
        // whose ordinal is i.
        __ALL_PROPERTIES = new Property[]{id, bundleName, categoryId, icon, bundleURL, localBundlePath, jsonPath, lockType, createdAt, updatedAt, isVisible, sort, multiFace, hasBeauty, type};
        __ID_PROPERTY = id;
    }

    static final class AnimojiEntityIdGetter implements IdGetter<AnimojiEntity> {
        AnimojiEntityIdGetter() {
        }

        /**
         * A null id, as on an object not yet stored, is reported as 0. ObjectBox treats 0 as a new
         * object on put.
         */
        public long getId(AnimojiEntity object) {
            Long id = object.getId();
            return id != null ? id : 0L;
        }
    }
}
