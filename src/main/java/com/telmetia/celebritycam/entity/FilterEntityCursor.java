/*
 * Writes FilterEntity objects into the store for ObjectBox. The Factory builds a cursor over a
 * native cursor handle. put flattens one entity into a single native collect call, then stores the
 * assigned id back on the object.
 */
package com.telmetia.celebritycam.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class FilterEntityCursor extends Cursor<FilterEntity> {
    private static final FilterEntity_.FilterEntityIdGetter ID_GETTER = FilterEntity_.__ID_GETTER;
    private static final int __ID_name = FilterEntity_.name.id;
    private static final int __ID_resourceId = FilterEntity_.resourceId.id;
    private static final int __ID_style = FilterEntity_.style.id;
    private static final int __ID_isVip = FilterEntity_.isVip.id;

    public FilterEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FilterEntity_.__INSTANCE, boxStore);
    }

    public final long getId(FilterEntity entity) {
        return ID_GETTER.getId(entity);
    }

    public final long put(FilterEntity entity) {
        Long __id = entity.getId();
        String name = entity.getName();
        // A null name passes property id 0 for its slot, so no value is written for that property.
        int __id1 = name != null ? __ID_name : 0;
        // Unused slots carry id 0. The int fields go into long slots, and isVip is passed as 1 or
        // 0.
        long __assignedId = collect313311(this.cursor, __id != null ? __id : 0L, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id1, name, 0, null, 0, null, 0, null, __ID_resourceId, entity.getResourceId(), __ID_style, entity.getStyle(), __ID_isVip, entity.isVip() ? 1L : 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0D);
        // Writing the returned id back means a new entity, whose id was null, afterwards holds the
        // id the store assigned.
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<FilterEntity> {
        Factory() {
        }

        public Cursor<FilterEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new FilterEntityCursor(tx, cursor, boxStore);
        }
    }
}
