/*
 * Stand-in for Realm Java's io.realm.RealmQuery: conditions evaluated over the rows of the in-memory
 * io.realm.Realm stand-in (real Realm needs its Android native library and a Gradle bytecode
 * transformer, neither available here).
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions on a model class's Java fields, all of which a row must meet; matches come in
 * insertion order. An unknown field, or one of another type, throws IllegalArgumentException when
 * the condition is added.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    final Class<E> clazz;
    private final Realm.Schema schema;
    private final List<Predicate<Object[]>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.schema = Realm.Schema.of(clazz);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        int i = schema.index(fieldName, String.class);
        return add(row -> same((String) row[i], value, casing));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) {
        int i = schema.index(fieldName, String.class);
        return add(row -> !same((String) row[i], value, casing));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        int i = schema.index(fieldName, Boolean.class);
        return add(row -> Objects.equals(row[i], value));
    }

    /** Case-sensitive prefix match; a null field never matches. */
    public RealmQuery<E> beginsWith(String fieldName, String value) {
        int i = schema.index(fieldName, String.class);
        return add(row -> row[i] != null && value != null && ((String) row[i]).startsWith(value));
    }

    /** The first match as an object managed by this query's Realm, or null. */
    public E findFirst() {
        realm.check();
        List<Object[]> rows = rows(true);
        return rows.isEmpty() ? null : realm.managed(clazz, rows.get(0));
    }

    /**
     * Returns at once an object that stays invalid until the query has run on the Realm's looper.
     * Its listeners then get it bound to the first match, or still invalid if none; while unbound,
     * it binds to the first match that a later commit brings.
     */
    public E findFirstAsync() {
        realm.checkLooper();
        E object = clazz.cast(schema.create());
        object.realm = realm;
        object.query = this;
        object.notified = RealmObject.NOT_YET;
        realm.liveObjects.add(object);
        realm.postRefresh();
        return object;
    }

    /** Returns at once empty results, filled when the query runs on the Realm's looper. */
    public RealmResults<E> findAllAsync() {
        realm.checkLooper();
        RealmResults<E> results = new RealmResults<>(realm, this);
        realm.liveResults.add(results);
        realm.postRefresh();
        return results;
    }

    /** Matching rows of the version the Realm reads now. */
    List<Object[]> rows(boolean firstOnly) {
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : realm.table(clazz).values()) {
            if (conditions.stream().allMatch(condition -> condition.test(row))) {
                rows.add(row);
                if (firstOnly) break;
            }
        }
        return rows;
    }

    private RealmQuery<E> add(Predicate<Object[]> condition) {
        conditions.add(condition);
        return this;
    }

    private static boolean same(String stored, String value, Case casing) {
        if (stored == null || value == null) return stored == value;
        // Here equalsIgnoreCase folds case across Unicode, while Realm's case-insensitive match
        // folds only Latin-1 letters.
        return casing == Case.INSENSITIVE ? stored.equalsIgnoreCase(value) : stored.equals(value);
    }
}
