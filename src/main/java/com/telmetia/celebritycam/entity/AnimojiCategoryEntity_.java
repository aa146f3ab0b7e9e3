/*
 * ObjectBox reads this metadata through the EntityInfo getters to map AnimojiCategoryEntity. The
 * cursor factory builds AnimojiCategoryEntityCursor and the id getter reads ids. The Property
 * constants supply both the property ids the cursor writes under and the handles that queries use.
 * Each getter returns a static field, or a literal that repeats one.
 */
package com.telmetia.celebritycam.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Describes AnimojiCategoryEntity as entity id 3 of the model built in MyObjectBox. Every name and
 * number here must agree with that model.
 */
public final class AnimojiCategoryEntity_ implements EntityInfo<AnimojiCategoryEntity> {
    public static final String __DB_NAME = "AnimojiCategoryEntity";
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "AnimojiCategoryEntity";
    public static final Class<AnimojiCategoryEntity> __ENTITY_CLASS = AnimojiCategoryEntity.class;
    public static final CursorFactory<AnimojiCategoryEntity> __CURSOR_FACTORY = new AnimojiCategoryEntityCursor.Factory();
    static final AnimojiCategoryEntityIdGetter __ID_GETTER = new AnimojiCategoryEntityIdGetter();
    /**
     * __INSTANCE is declared above the properties because static fields initialise in source order
     * and each Property takes __INSTANCE; declared below them, every Property would receive null.
     */
    public static final AnimojiCategoryEntity_ __INSTANCE = new AnimojiCategoryEntity_();
    /**
     * Each Property gets its position in __ALL_PROPERTIES, its property id in the model, its Java
     * type and its name. id is also flagged as the id property, and order, typed Integer.TYPE, is
     * a primitive int.
     */
    public static final Property<AnimojiCategoryEntity> id = new Property(__INSTANCE, 0, 1, Long.class, "id", true, "id");
    public static final Property<AnimojiCategoryEntity> categoryId = new Property(__INSTANCE, 1, 2, String.class, "categoryId");
    public static final Property<AnimojiCategoryEntity> categoryName = new Property(__INSTANCE, 2, 3, String.class, "categoryName");
    public static final Property<AnimojiCategoryEntity> displayName = new Property(__INSTANCE, 3, 4, String.class, "displayName");
    public static final Property<AnimojiCategoryEntity> iconNormalUrl = new Property(__INSTANCE, 4, 5, String.class, "iconNormalUrl");
    public static final Property<AnimojiCategoryEntity> iconPressUrl = new Property(__INSTANCE, 5, 6, String.class, "iconPressUrl");
    public static final Property<AnimojiCategoryEntity> order = new Property(__INSTANCE, 6, 7, Integer.TYPE, "order");
    public static final Property<AnimojiCategoryEntity> localNormalPath = new Property(__INSTANCE, 7, 8, String.class, "localNormalPath");
    public static final Property<AnimojiCategoryEntity> localPressedPath = new Property(__INSTANCE, 8, 9, String.class, "localPressedPath");
    /**
     * Kept in the same order as the positions given above, 0 to 8.
     */
    public static final Property<AnimojiCategoryEntity>[] __ALL_PROPERTIES = new Property[]{id, categoryId, categoryName, displayName, iconNormalUrl, iconPressUrl, order, localNormalPath, localPressedPath};
    public static final Property<AnimojiCategoryEntity> __ID_PROPERTY = id;

    public Class<AnimojiCategoryEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public String getEntityName() {
        // These literals repeat __ENTITY_NAME, __ENTITY_ID and __DB_NAME instead of returning
        // them, so a rename has to change both places.
        return "AnimojiCategoryEntity";
    }

    public int getEntityId() {
        return 3;
    }

    public Property<AnimojiCategoryEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<AnimojiCategoryEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    public IdGetter<AnimojiCategoryEntity> getIdGetter() {
        return __ID_GETTER;
    }

    public CursorFactory<AnimojiCategoryEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    public String getDbName() {
        return "AnimojiCategoryEntity";
    }

    static final class AnimojiCategoryEntityIdGetter implements IdGetter<AnimojiCategoryEntity> {
        public long getId(AnimojiCategoryEntity object) {
            Long id = object.getId();
            // A null id, an entity not yet put, reads as 0, the value the store treats as a new
            // row.
            return id != null ? id : 0L;
        }
    }
}
