/*
 * Stand-in for Realm Java's io.realm.annotations.PrimaryKey: marks the field by which the in-memory
 * io.realm.Realm stand-in (real Realm needs its native library, absent here) matches rows.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
