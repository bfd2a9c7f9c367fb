/*
 * Stand-in for Firebase Remote Config (not served by any registry here). Values come from a local
 * properties file named by the system property "remote_config"; without it every key is empty.
 */
package com.google.firebase.remoteconfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private final Properties values = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        FirebaseRemoteConfig config = new FirebaseRemoteConfig();
        String path = System.getProperty("remote_config");
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                config.values.load(in);
            } catch (IOException ignored) {
                // an unreadable file counts as no values
            }
        }
        return config;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }

    public String getString(String key) {
        return values.getProperty(key, "");
    }
}
