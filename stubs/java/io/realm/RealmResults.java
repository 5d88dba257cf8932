/*
 * Stand-in for Realm Java's io.realm.RealmResults: live results of the in-memory io.realm.Realm
 * stand-in (real Realm needs its Android native library and a Gradle bytecode transformer, neither
 * available here).
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only list of the managed objects an async query matched. It is empty until the query first
 * runs on the Realm's looper, then follows each version the Realm moves to. Listeners are called on
 * the looper with the first result, then whenever the rows, their order or a field value changed.
 * After close it keeps its last contents but is invalid.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final List<E> items = new ArrayList<>();
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    /**
     * The rows shown now, and those the listeners were last called with (null before that). An
     * update replaces a row rather than changing it, so lists of the same arrays (List.equals
     * compares arrays by identity) mean no change.
     */
    private List<Object[]> rows = new ArrayList<>();
    private List<Object[]> notified;
    boolean loaded;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** False once the Realm is closed. */
    public boolean isValid() {
        return !realm.closed;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        realm.checkLooper();
        // A listener added twice is called twice here, while Realm keeps one registration per
        // listener.
        listeners.add(listener);
    }

    /** Re-runs the query on the version the Realm reads now. */
    void load() {
        loaded = true;
        List<Object[]> now = query.rows(false);
        if (now.equals(rows)) return;
        rows = now;
        items.clear();
        for (Object[] row : now) items.add(realm.managed(query.clazz, row));
    }

    /** Called on the looper after a refresh. */
    void deliver() {
        if (!loaded) load();
        if (rows.equals(notified)) return;
        notified = rows;
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            if (!realm.closed) listener.onChange(this);
        }
    }
}
