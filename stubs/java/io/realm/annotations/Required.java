/*
 * Stand-in for Realm Java's io.realm.annotations.Required: marks a field that the in-memory
 * io.realm.Realm stand-in (real Realm needs its native library, absent here) refuses to store as null.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
