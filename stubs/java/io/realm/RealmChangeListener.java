/*
 * Stand-in for Realm Java's io.realm.RealmChangeListener, used by the in-memory io.realm stand-in
 * (real Realm needs its Android native library and a Gradle bytecode transformer, absent here).
 */
package io.realm;

/** Called on the Realm's looper with the live results or object whose contents changed. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
