// Stand-in for the ObjectBox database on Linux Arm, where no ObjectBox native library is served
// (only io.objectbox:objectbox-linux, for x86_64): the Java API this app calls over an in-memory
// store, which lives as long as the process. The Maven profile objectbox-standin builds it there in
// place of the served ObjectBox; on x86_64 the served ObjectBox runs.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BoxStore {
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    BoxStore(BoxStoreBuilder builder) {
        for (EntityInfo<?> info : builder.entities) {
            boxes.put(info.getEntityClass(), new Box<>(this, info));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        return (Box<T>) boxes.get(entityClass);
    }

    /** Runs the writes as one: other threads see all of them or none, and an exception undoes them. */
    public synchronized void runInTx(Runnable runnable) {
        Map<Box<?>, TreeMap<Long, Map<Integer, Object>>> before = new HashMap<>();
        for (Box<?> box : boxes.values()) {
            before.put(box, new TreeMap<>(box.rows));
        }
        try {
            runnable.run();
        } catch (RuntimeException | Error e) {
            for (Map.Entry<Box<?>, TreeMap<Long, Map<Integer, Object>>> entry : before.entrySet()) {
                entry.getKey().rows.clear();
                entry.getKey().rows.putAll(entry.getValue());
            }
            throw e;
        }
    }
}
