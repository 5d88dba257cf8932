/*
 * Stand-in for Realm Java's io.realm.Realm: an in-memory object store, because real Realm needs its
 * Android native library and a Gradle bytecode transformer, neither of which exists on the plain
 * JVM the app runs on here. Data lives for the process, one store per configuration path, shared by
 * the Realm instances of all threads.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A thread-confined view of a store. A version of the data maps each model class to its rows, keyed
 * by primary key in insertion order; a row (an array of field values) is never changed once
 * committed, an update replaces it, so a Realm reading an older version is safe. A Realm on a
 * Looper thread moves to the newest version when its looper runs the refresh posted after each
 * commit, then calls the listeners whose results or object changed. The writing Realm moves at
 * once when it commits, and every Realm moves when it begins a transaction.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The data of one configuration path: the latest committed version and its open Realms. */
    private static final class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        volatile Map<Class<?>, Map<Object, Object[]>> data = new HashMap<>();
        final List<Realm> realms = new CopyOnWriteArrayList<>();
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    /** Runs async transactions one after another on a daemon thread. */
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "realm-async-transaction");
        thread.setDaemon(true);
        return thread;
    });
    static volatile File filesDir;
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Store store;
    private final Thread thread = Thread.currentThread();
    private final Handler handler;
    private final AtomicBoolean refreshPosted = new AtomicBoolean();
    volatile boolean closed;
    /** The committed version read outside a transaction. */
    private Map<Class<?>, Map<Object, Object[]>> view;
    /** The open transaction's working copy, or null; a table is copied on its first write. */
    private Map<Class<?>, Map<Object, Object[]>> tx;
    private final Set<Class<?>> txWritten = new HashSet<>();
    /** One managed object per row, as handed out by findFirst and results. */
    private final Map<Class<?>, Map<Object, RealmObject>> objects = new HashMap<>();
    /** Async results, and objects that are async or have listeners, checked on each refresh. */
    final List<RealmResults<?>> liveResults = new ArrayList<>();
    final List<RealmObject> liveObjects = new ArrayList<>();

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) {
            store = STORES.computeIfAbsent(configuration.path, path -> new Store());
        }
        Looper looper = Looper.myLooper();
        handler = looper == null ? null : new Handler(looper);
        // Registered before reading the data, so a commit landing in between still posts a refresh.
        store.realms.add(this);
        view = store.data;
    }

    /** Remembers the app's files directory, in which configurations name their store. */
    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        filesDir = context.getFilesDir();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    /** Opens a new instance for the calling thread; it must be closed on that thread. */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        // Each call opens a separate instance with its own managed objects; real Realm hands the
        // thread its cached instance and counts references.
        return new Realm(configuration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        check();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Runs the block as the store's only writer and commits; if the block throws, its writes are
     * dropped and the exception is rethrown.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        check();
        if (store.writeLock.isHeldByCurrentThread()) throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.path);
        boolean changed;
        store.writeLock.lock();
        try {
            refresh(store.data);
            tx = new HashMap<>(view);
            txWritten.clear();
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                tx = null;
                refresh(view);
                throw e;
            }
            Map<Class<?>, Map<Object, Object[]>> committed = tx;
            tx = null;
            changed = !txWritten.isEmpty();
            if (changed) store.data = committed;
            refresh(committed);
        } finally {
            tx = null;
            store.writeLock.unlock();
            // A refresh that came due while the transaction was open was skipped; run it again.
            postRefresh();
        }
        if (changed) {
            for (Realm realm : store.realms) realm.postRefresh();
        }
    }

    /** Runs the block on a background thread in a Realm of its own, opened and closed there. */
    public void executeTransactionAsync(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        check();
        RealmConfiguration config = configuration;
        // Unlike Realm, which returns a RealmAsyncTask, no handle is given to cancel the task.
        ASYNC.execute(() -> {
            try (Realm realm = new Realm(config)) {
                realm.executeTransaction(transaction);
            }
        });
    }

    /** Stores a copy of the object's fields, replacing the row with the same primary key. */
    public void insertOrUpdate(RealmObject object) {
        check();
        if (tx == null) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        Class<?> clazz = object.getClass();
        Schema schema = Schema.of(clazz);
        Object[] row = new Object[schema.fields.length];
        for (int i = 0; i < row.length; i++) {
            row[i] = schema.access(i, object, null, false);
            if (row[i] == null && schema.required[i])
                throw new IllegalArgumentException("Trying to set non-nullable field '" + schema.fields[i].getName() + "' to null.");
        }
        if (txWritten.add(clazz)) tx.put(clazz, new LinkedHashMap<>(table(clazz)));
        Map<Object, Object[]> table = tx.get(clazz);
        Object key = row[schema.pk];
        if (!Arrays.equals(table.get(key), row)) {
            table.put(key, row);
            RealmObject managed = objects.getOrDefault(clazz, Collections.emptyMap()).get(key);
            if (managed != null) copyIn(managed, row);
        }
    }

    /** Invalidates this instance's results and objects; their listeners are never called again. */
    @Override
    public void close() {
        if (closed) return;
        if (Thread.currentThread() != thread) throw new IllegalStateException("Realm access from incorrect thread. Realm instance can only be closed on the thread it was created.");
        closed = true;
        store.realms.remove(this);
        liveResults.clear();
        liveObjects.clear();
        objects.clear();
    }

    void check() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        if (Thread.currentThread() != thread) throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
    }

    /** Async queries and listeners need a looper to be called on, as in Realm. */
    void checkLooper() {
        check();
        if (handler == null) throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
    }

    /** Rows of a class in the version this Realm reads now (its transaction's, if one is open). */
    Map<Object, Object[]> table(Class<?> clazz) {
        Map<Object, Object[]> table = (tx != null ? tx : view).get(clazz);
        return table == null ? Collections.emptyMap() : table;
    }

    /** The row a managed object is bound to, or null when it is unbound or the row is gone. */
    Object[] rowOf(RealmObject object) {
        return object.bound ? table(object.getClass()).get(object.key) : null;
    }

    /** This Realm's managed object for a row, created and bound on first use. */
    <E extends RealmObject> E managed(Class<E> clazz, Object[] row) {
        Map<Object, RealmObject> byKey = objects.computeIfAbsent(clazz, c -> new HashMap<>());
        RealmObject object = byKey.get(row[Schema.of(clazz).pk]);
        if (object == null) {
            object = Schema.of(clazz).create();
            bind(object, row);
            byKey.put(object.key, object);
        } else if (object.copied != row) {
            copyIn(object, row);
        }
        return clazz.cast(object);
    }

    void bind(RealmObject object, Object[] row) {
        object.realm = this;
        object.key = row[Schema.of(object.getClass()).pk];
        object.bound = true;
        object.query = null;
        copyIn(object, row);
    }

    /**
     * Managed objects hold plain copies of row values here, so setting a field alone never reaches
     * the store; in real Realm managed fields write through to it.
     */
    private static void copyIn(RealmObject object, Object[] row) {
        Schema schema = Schema.of(object.getClass());
        for (int i = 0; i < row.length; i++) schema.access(i, object, row[i], true);
        object.copied = row;
    }

    /** Moves to a version: handed-out objects take its field values, loaded results its rows. */
    private void refresh(Map<Class<?>, Map<Object, Object[]>> data) {
        view = data;
        List<RealmObject> all = new ArrayList<>(liveObjects);
        for (Map<Object, RealmObject> byKey : objects.values()) all.addAll(byKey.values());
        for (RealmObject object : all) {
            Object[] row = rowOf(object);
            if (row != null && row != object.copied) copyIn(object, row);
        }
        for (RealmResults<?> results : liveResults) {
            if (results.loaded) results.load();
        }
    }

    void postRefresh() {
        if (handler != null && !closed && refreshPosted.compareAndSet(false, true)) handler.post(this::deliver);
    }

    /** Runs on this Realm's looper: moves to the latest version and calls changed listeners. */
    private void deliver() {
        refreshPosted.set(false);
        if (closed || tx != null) return;
        refresh(store.data);
        for (RealmResults<?> results : new ArrayList<>(liveResults)) results.deliver();
        for (RealmObject object : new ArrayList<>(liveObjects)) object.deliver();
    }

    /** A model class's stored fields: its own and its superclasses' up to RealmObject. */
    static final class Schema {
        private static final Map<Class<?>, Schema> SCHEMAS = new ConcurrentHashMap<>();
        private final Class<?> clazz;
        final Field[] fields;
        final boolean[] required;
        final int pk;

        static Schema of(Class<?> clazz) {
            return SCHEMAS.computeIfAbsent(clazz, Schema::new);
        }

        private Schema(Class<?> clazz) {
            this.clazz = clazz;
            List<Field> list = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || field.isSynthetic()) continue;
                    field.setAccessible(true);
                    list.add(field);
                }
            }
            fields = list.toArray(new Field[0]);
            required = new boolean[fields.length];
            int key = -1;
            for (int i = 0; i < fields.length; i++) {
                required[i] = fields[i].isAnnotationPresent(Required.class);
                if (fields[i].isAnnotationPresent(PrimaryKey.class)) key = i;
            }
            // Every model of the app has one; insertOrUpdate needs it to find the row to update.
            if (key < 0) throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey field.");
            pk = key;
        }

        /** The index of a field queried as the given type; an unknown or mistyped field throws. */
        int index(String name, Class<?> type) {
            for (int i = 0; i < fields.length; i++) {
                if (!fields[i].getName().equals(name)) continue;
                Class<?> actual = fields[i].getType();
                if (actual != type && !(actual == boolean.class && type == Boolean.class))
                    throw new IllegalArgumentException("Field '" + name + "': type mismatch. Was " + actual.getSimpleName() + ", expected " + type.getSimpleName() + ".");
                return i;
            }
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
        }

        RealmObject create() {
            try {
                return (RealmObject) clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create " + clazz.getName(), e);
            }
        }

        /** Reads field i of the object, or writes the value into it. */
        Object access(int i, Object object, Object value, boolean write) {
            try {
                if (write) fields[i].set(object, value);
                return write ? value : fields[i].get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
