// Part of the stand-in for the ObjectBox database on Linux Arm, where no ObjectBox native library is
// served (see BoxStore): the same Java API over an in-memory store.
package io.objectbox.query;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Query<T> {
    private final Box<T> box;
    private final List<Predicate<Map.Entry<Long, Map<Integer, Object>>>> conditions;
    private final Comparator<Map.Entry<Long, Map<Integer, Object>>> order;

    Query(Box<T> box, List<Predicate<Map.Entry<Long, Map<Integer, Object>>>> conditions,
            Comparator<Map.Entry<Long, Map<Integer, Object>>> order) {
        this.box = box;
        this.conditions = conditions;
        this.order = order;
    }

    /** The matching entities in the query's order, and by id where it leaves them equal. */
    public List<T> find() {
        List<Map.Entry<Long, Map<Integer, Object>>> rows = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : box.rows()) {
            if (conditions.stream().allMatch(condition -> condition.test(row))) {
                rows.add(row);
            }
        }
        rows.sort(order);
        List<T> entities = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : rows) {
            entities.add(box.read(row.getKey(), row.getValue()));
        }
        return entities;
    }

    public T findFirst() {
        List<T> entities = find();
        return entities.isEmpty() ? null : entities.get(0);
    }
}
