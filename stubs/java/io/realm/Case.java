/*
 * Stand-in for Realm Java's io.realm.Case, used by the in-memory io.realm stand-in (real Realm needs
 * its Android native library and a Gradle bytecode transformer, neither available here).
 */
package io.realm;

/** Whether a string condition of a RealmQuery compares case-sensitively. */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
