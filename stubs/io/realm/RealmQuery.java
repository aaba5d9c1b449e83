// Stand-in for Realm's query (the Realm engine is an Android native library that does not load on
// this host): filters the objects of one class kept in memory.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final List<E> results;

    RealmQuery(List<E> objects) {
        results = new ArrayList<>(objects);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        results.removeIf(object -> !value.equals(((Number) Realm.read(object, field)).longValue()));
        return this;
    }

    public E findFirst() {
        return results.isEmpty() ? null : results.get(0);
    }

    public List<E> findAll() {
        return new ArrayList<>(results);
    }

    /** The largest value of the field, or null when there are no objects. */
    public Number max(String field) {
        Long max = null;
        for (E object : results) {
            long value = ((Number) Realm.read(object, field)).longValue();
            if (max == null || value > max) {
                max = value;
            }
        }
        return max;
    }
}
