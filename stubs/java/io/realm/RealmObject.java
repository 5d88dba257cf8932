/*
 * Stand-in for Realm Java's io.realm.RealmObject, base of the app's models, for the in-memory
 * io.realm.Realm stand-in (real Realm needs its Android native library and a Gradle bytecode
 * transformer, neither available here).
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * An object is unmanaged when the app creates it and managed when a query hands it out. A managed
 * object holds a copy of its row's values, which its Realm rewrites when it moves to a version in
 * which the row changed. The binding fields are transient, so the schema and serializers skip them.
 */
public abstract class RealmObject {
    /** Marks an async object whose listeners have not had their first call yet. */
    static final Object[] NOT_YET = new Object[0];

    transient Realm realm;
    transient Object key;
    transient boolean bound;
    /** The findFirstAsync query of an object not yet bound to a row. */
    transient RealmQuery<?> query;
    /** The row whose values the fields hold, and the row listeners were last called with. */
    transient Object[] copied;
    transient Object[] notified;
    private final transient List<RealmChangeListener<RealmObject>> listeners = new ArrayList<>();

    /** Unmanaged objects are valid; managed ones while their Realm is open and their row exists. */
    public final boolean isValid() {
        return realm == null || (!realm.closed && realm.rowOf(this) != null);
    }

    /** Calls the listener on the Realm's looper each time this object's row changes. */
    @SuppressWarnings("unchecked")
    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (realm == null) throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        realm.checkLooper();
        if (!realm.liveObjects.contains(this)) {
            realm.liveObjects.add(this);
            notified = realm.rowOf(this);
        }
        // A listener added twice is called twice here, while Realm keeps one registration per
        // listener.
        listeners.add((RealmChangeListener<RealmObject>) (RealmChangeListener<?>) listener);
    }

    /** Called on the looper after a refresh; an unbound async object first looks for its row. */
    void deliver() {
        if (!bound && query != null) {
            List<Object[]> rows = query.rows(true);
            if (!rows.isEmpty()) realm.bind(this, rows.get(0));
        }
        Object[] row = realm.rowOf(this);
        if (row == notified) return;
        notified = row;
        for (RealmChangeListener<RealmObject> listener : new ArrayList<>(listeners)) {
            if (!realm.closed) listener.onChange(this);
        }
    }
}
