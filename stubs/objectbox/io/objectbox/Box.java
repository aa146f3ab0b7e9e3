// Part of the stand-in for the ObjectBox database on Linux Arm, where no ObjectBox native library is
// served (see BoxStore): the same Java API over an in-memory store.
package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> info;
    /** Each row maps property ids to the values the entity's cursor collected. */
    final TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
    private long lastId;

    Box(BoxStore store, EntityInfo<T> info) {
        this.store = store;
        this.info = info;
    }

    public long put(T entity) {
        synchronized (store) {
            return info.getCursorFactory().createCursor(new Transaction(), 0, store).put(entity);
        }
    }

    public void put(Collection<T> entities) {
        store.runInTx(() -> {
            for (T entity : entities) {
                put(entity);
            }
        });
    }

    public void removeAll() {
        synchronized (store) {
            rows.clear();
        }
    }

    public long count() {
        synchronized (store) {
            return rows.size();
        }
    }

    public List<T> getAll() {
        return query().build().find();
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /** Keeps a row under its id, or a new one when the entity has none yet, and returns the id. */
    long store(long id, Map<Integer, Object> row) {
        synchronized (store) {
            long key = id != 0 ? id : lastId + 1;
            lastId = Math.max(lastId, key);
            rows.put(key, new HashMap<>(row));
            return key;
        }
    }

    /** Builds the entity through its constructor that takes every property, in property order. */
    @SuppressWarnings("unchecked")
    public T read(long id, Map<Integer, Object> row) {
        Property<T>[] properties = info.getAllProperties();
        Object[] values = new Object[properties.length];
        for (Property<T> property : properties) {
            values[property.ordinal] = property.isId ? (Object) id : convert(row.get(property.id), property.type);
        }
        try {
            for (Constructor<?> constructor : info.getEntityClass().getDeclaredConstructors()) {
                if (constructor.getParameterTypes().length == values.length) {
                    return (T) constructor.newInstance(values);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No constructor takes every property of " + info.getEntityName());
    }

    public List<Map.Entry<Long, Map<Integer, Object>>> rows() {
        synchronized (store) {
            return new ArrayList<>(new TreeMap<>(rows).entrySet());
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class || type == byte[].class) {
            return value;
        }
        Number number = value == null ? 0 : (Number) value;
        if (type == boolean.class || type == Boolean.class) {
            return number.longValue() != 0;
        } else if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        return number.longValue();
    }
}
