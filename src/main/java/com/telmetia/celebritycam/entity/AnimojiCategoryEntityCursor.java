/*
 * ObjectBox builds this cursor through the nested factory inside a transaction and calls put for
 * each stored AnimojiCategoryEntity. The property ids it writes under are read once, at class
 * load, from AnimojiCategoryEntity_, so the two classes must change together. put reads the
 * entity's getters and sends them in argument slots sized by each collect method's type counts. It
 * then writes the id the store assigns back into the entity.
 */
package com.telmetia.celebritycam.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Writes AnimojiCategoryEntity rows: seven strings and the order take two collect calls, the first
 * opening the row and the last completing it under the entity's id.
 */
public final class AnimojiCategoryEntityCursor extends Cursor<AnimojiCategoryEntity> {
    private static final int __ID_categoryId = AnimojiCategoryEntity_.categoryId.id;
    private static final int __ID_categoryName = AnimojiCategoryEntity_.categoryName.id;
    private static final int __ID_displayName = AnimojiCategoryEntity_.displayName.id;
    private static final int __ID_iconNormalUrl = AnimojiCategoryEntity_.iconNormalUrl.id;
    private static final int __ID_iconPressUrl = AnimojiCategoryEntity_.iconPressUrl.id;
    private static final int __ID_order = AnimojiCategoryEntity_.order.id;
    private static final int __ID_localNormalPath = AnimojiCategoryEntity_.localNormalPath.id;
    private static final int __ID_localPressedPath = AnimojiCategoryEntity_.localPressedPath.id;

    public AnimojiCategoryEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AnimojiCategoryEntity_.__INSTANCE, boxStore);
    }

    public final long getId(AnimojiCategoryEntity entity) {
        return AnimojiCategoryEntity_.__ID_GETTER.getId(entity);
    }

    public final long put(AnimojiCategoryEntity entity) {
        String categoryId = entity.getCategoryId();
        String categoryName = entity.getCategoryName();
        String displayName = entity.getDisplayName();
        String iconNormalUrl = entity.getIconNormalUrl();
        // The row opens with id 0; a null string goes with property id 0, like the unused slots,
        // so the row leaves it unset rather than storing a value.
        collect400000(this.cursor, 0, PUT_FLAG_FIRST,
                categoryId != null ? __ID_categoryId : 0, categoryId,
                categoryName != null ? __ID_categoryName : 0, categoryName,
                displayName != null ? __ID_displayName : 0, displayName,
                iconNormalUrl != null ? __ID_iconNormalUrl : 0, iconNormalUrl);
        Long __id = entity.getId();
        String iconPressUrl = entity.getIconPressUrl();
        String localNormalPath = entity.getLocalNormalPath();
        String localPressedPath = entity.getLocalPressedPath();
        // A null id goes as 0, which the store takes as a new row. The id it returns is set on the
        // entity at once, so if the object came back as id 5, putting it again overwrites row 5
        // instead of adding a row. order is the only number and fills the first of the three int
        // slots; the byte-array, long, float and double slots stay empty.
        long __assignedId = collect313311(this.cursor, __id != null ? __id : 0L, PUT_FLAG_COMPLETE,
                iconPressUrl != null ? __ID_iconPressUrl : 0, iconPressUrl,
                localNormalPath != null ? __ID_localNormalPath : 0, localNormalPath,
                localPressedPath != null ? __ID_localPressedPath : 0, localPressedPath,
                0, null, 0, 0L, 0, 0L, 0, 0L,
                __ID_order, entity.getOrder(), 0, 0, 0, 0, 0, 0.0F, 0, 0.0D);
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<AnimojiCategoryEntity> {
        public Cursor<AnimojiCategoryEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new AnimojiCategoryEntityCursor(tx, cursor, boxStore);
        }
    }
}
