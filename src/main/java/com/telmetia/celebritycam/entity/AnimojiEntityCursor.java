/*
 * ObjectBox creates this cursor through the nested factory and calls put once per AnimojiEntity.
 * put reads each getter and fills the typed slots of three collect calls. Each call's name counts
 * the strings, byte arrays, longs, ints, floats and doubles it accepts. put then stores the id
 * that the last call returns back on the entity. The property ids come from AnimojiEntity_ when
 * the class loads.
 */
package com.telmetia.celebritycam.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Writes AnimojiEntity rows: six strings, five numbers and three flags take three collect calls,
 * strings before numbers, the first opening the row and the last completing it under the entity's
 * id. Flags go as 1 or 0.
 */
public final class AnimojiEntityCursor extends Cursor<AnimojiEntity> {
    private static final int __ID_bundleName = AnimojiEntity_.bundleName.id;
    private static final int __ID_categoryId = AnimojiEntity_.categoryId.id;
    private static final int __ID_icon = AnimojiEntity_.icon.id;
    private static final int __ID_bundleURL = AnimojiEntity_.bundleURL.id;
    private static final int __ID_localBundlePath = AnimojiEntity_.localBundlePath.id;
    private static final int __ID_jsonPath = AnimojiEntity_.jsonPath.id;
    private static final int __ID_lockType = AnimojiEntity_.lockType.id;
    private static final int __ID_createdAt = AnimojiEntity_.createdAt.id;
    private static final int __ID_updatedAt = AnimojiEntity_.updatedAt.id;
    private static final int __ID_isVisible = AnimojiEntity_.isVisible.id;
    private static final int __ID_sort = AnimojiEntity_.sort.id;
    private static final int __ID_multiFace = AnimojiEntity_.multiFace.id;
    private static final int __ID_hasBeauty = AnimojiEntity_.hasBeauty.id;
    private static final int __ID_type = AnimojiEntity_.type.id;

    public AnimojiEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AnimojiEntity_.__INSTANCE, boxStore);
    }

    public final long getId(AnimojiEntity entity) {
        return AnimojiEntity_.__ID_GETTER.getId(entity);
    }

    public final long put(AnimojiEntity entity) {
        String bundleName = entity.getBundleName();
        String categoryId = entity.getCategoryId();
        String icon = entity.getIcon();
        String bundleURL = entity.getBundleURL();
        // Only this first call carries PUT_FLAG_FIRST; a null string is sent with property id 0,
        // like the unused slots, so the row leaves it unset.
        collect400000(this.cursor, 0, PUT_FLAG_FIRST,
                bundleName != null ? __ID_bundleName : 0, bundleName,
                categoryId != null ? __ID_categoryId : 0, categoryId,
                icon != null ? __ID_icon : 0, icon,
                bundleURL != null ? __ID_bundleURL : 0, bundleURL);
        String localBundlePath = entity.getLocalBundlePath();
        String jsonPath = entity.getJsonPath();
        // Flag 0 marks a middle call that adds to the open row. One string slot and the byte-array
        // slot stay empty. createdAt, updatedAt and lockType fill the three long slots, and sort,
        // type and isVisible fill the three int slots.
        collect313311(this.cursor, 0, 0,
                localBundlePath != null ? __ID_localBundlePath : 0, localBundlePath,
                jsonPath != null ? __ID_jsonPath : 0, jsonPath,
                0, null, 0, null,
                __ID_createdAt, entity.getCreatedAt(), __ID_updatedAt, entity.getUpdatedAt(),
                __ID_lockType, entity.getLockType(), __ID_sort, entity.getSort(), __ID_type, entity.getType(),
                __ID_isVisible, entity.isVisible() ? 1 : 0, 0, 0.0F, 0, 0.0D);
        Long __id = entity.getId();
        // The id is sent only here, with PUT_FLAG_COMPLETE. A null id goes as 0 and gets a new
        // row, whose assigned id is set on the entity so that a later put of it updates that row.
        // multiFace and hasBeauty fill two of the four long slots.
        long __assignedId = collect004000(this.cursor, __id != null ? __id : 0L, PUT_FLAG_COMPLETE,
                __ID_multiFace, entity.getMultiFace() ? 1L : 0L, __ID_hasBeauty, entity.getHasBeauty() ? 1L : 0L,
                0, 0L, 0, 0L);
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<AnimojiEntity> {
        public Cursor<AnimojiEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new AnimojiEntityCursor(tx, cursor, boxStore);
        }
    }
}
