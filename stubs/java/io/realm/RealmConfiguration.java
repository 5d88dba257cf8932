/*
 * Stand-in for Realm Java's io.realm.RealmConfiguration, for the in-memory io.realm stand-in (real
 * Realm needs its Android native library and a Gradle bytecode transformer, absent here). The path
 * only names the in-memory store; no file is written.
 */
package io.realm;

import java.io.File;

/** Names a store as {@code <filesDir>/default.realm}. */
public class RealmConfiguration {
    final String path;

    private RealmConfiguration(File dir) {
        path = new File(dir, "default.realm").getAbsolutePath();
    }

    /**
     * Migration and UI-thread options are accepted and have no effect: an in-memory store has no
     * schema to migrate, and the app allows queries and writes on the UI thread anyway.
     */
    public static class Builder {
        private final File dir = Realm.filesDir;

        public Builder() {
            if (dir == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            // The version is checked but not stored, unlike Realm, which keeps it in the
            // configuration.
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder allowQueriesOnUiThread(boolean allow) {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(dir);
        }
    }
}
