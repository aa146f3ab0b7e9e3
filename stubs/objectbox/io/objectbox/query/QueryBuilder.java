// Part of the stand-in for the ObjectBox database on Linux Arm, where no ObjectBox native library is
// served (see BoxStore): the same Java API over an in-memory store.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class QueryBuilder<T> {
    private final Box<T> box;
    private final List<Predicate<Map.Entry<Long, Map<Integer, Object>>>> conditions = new ArrayList<>();
    private Comparator<Map.Entry<Long, Map<Integer, Object>>> order = (a, b) -> 0;

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    /** Like ObjectBox 2.x, strings are compared without regard to case. */
    public QueryBuilder<T> equal(Property<T> property, String value) {
        conditions.add(row -> value.equalsIgnoreCase((String) row.getValue().get(property.id)));
        return this;
    }

    public QueryBuilder<T> order(Property<T> property) {
        order = order.thenComparing(by(property));
        return this;
    }

    public QueryBuilder<T> orderDesc(Property<T> property) {
        order = order.thenComparing(by(property).reversed());
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, conditions, order);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<Map.Entry<Long, Map<Integer, Object>>> by(Property<?> property) {
        Comparator<Comparable> values = Comparator.nullsFirst(Comparator.naturalOrder());
        return (a, b) -> property.isId ? a.getKey().compareTo(b.getKey())
                : values.compare((Comparable) a.getValue().get(property.id), (Comparable) b.getValue().get(property.id));
    }
}
