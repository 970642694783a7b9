/*
 * Reads and writes string settings encrypted with CipherUtils under its default key, in two
 * stores: a named preference file through PreferenceStore, and a JSON file read through
 * ConfigFileReader and written to a hidden .SystemConfig folder on external storage. The two JSON
 * methods hold a lock on the class, so the read-modify-write in writeJsonValue does not interleave
 * with another JSON call in the same process. Every method swallows failures: readers return null
 * and writers do nothing.
 */
package app.settings;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import crypto.CipherUtils;
import storage.ConfigFileReader;
import storage.ExternalStorageCheck;
import storage.PreferenceStore;
import text.StringChecks;

public class SettingsStore {

    /**
     * Returns null for a null context, an empty file or key, an absent or empty stored value, or
     * any decrypt error; callers cannot tell these cases apart.
     */
    public static String readStoredValue(Context context, String file, String key) {
        if (context == null || StringChecks.isEmpty(file)) {
            return null;
        }

        if (StringChecks.isEmpty(key)) {
            return null;
        }

        try {
            String stored = PreferenceStore.getString(context, file, key, "");
            if (StringChecks.isEmpty(stored)) {
                return null;
            }

            return CipherUtils.decrypt(CipherUtils.defaultKey(), stored);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static String readJsonValue(String file, String key) {
        synchronized (SettingsStore.class) {
            if (StringChecks.isEmpty(file)) {
                return null;
            }

            if (StringChecks.isEmpty(key)) {
                return null;
            }

            try {
                String json = ConfigFileReader.read(file);
                if (StringChecks.isEmpty(json)) {
                    return null;
                }

                // getString throws when the key is absent, and the catch turns that into null.
                String value = new JSONObject(json).getString(key);
                if (StringChecks.isEmpty(value)) {
                    return null;
                }

                return CipherUtils.decrypt(CipherUtils.defaultKey(), value);
            } catch (Throwable ignored) {
                return null;
            }
        }
    }

    public static void saveStoredValue(Context context, String file, String key, String value) {
        if (StringChecks.isEmpty(file)) {
            return;
        }

        if (StringChecks.isEmpty(key)) {
            return;
        }

        if (context == null) {
            return;
        }

        try {
            // The value is encrypted before storage, so the preference entry holds ciphertext; it
            // goes through putAll as a single-entry map.
            String encrypted = CipherUtils.encrypt(CipherUtils.defaultKey(), value);
            Map<String, String> map = new HashMap<>();
            map.put(key, encrypted);

            PreferenceStore.putAll(context, file, map);
        } catch (Throwable ignored) {
        }
    }

    public static void writeJsonValue(String file, String key, String value) {
        synchronized (SettingsStore.class) {
            if (StringChecks.isEmpty(file)) {
                return;
            }

            if (StringChecks.isEmpty(key)) {
                return;
            }

            try {
                String current = ConfigFileReader.read(file);

                // Existing content is kept and the key is added or replaced; unparsable content is
                // discarded for a fresh object. For example, current {"a":"x"} with key b gives
                // {"a":"x","b":<encrypted>}, while unparsable text gives just {"b":<encrypted>}.
                JSONObject object = new JSONObject();
                if (StringChecks.isNotEmpty(current)) {
                    try {
                        object = new JSONObject(current);
                    } catch (Exception ignored) {
                        object = new JSONObject();
                    }
                }

                // the merged JSON replaces the external copy
                object.put(key, CipherUtils.encrypt(CipherUtils.defaultKey(), value));
                String json = object.toString();

                try {
                    // Any JVM system property named after the file is cleared before the write;
                    // failures there are ignored.
                    System.clearProperty(file);
                } catch (Throwable ignored) {
                }

                if (ExternalStorageCheck.isAvailable()) {
                    String subDir = ".SystemConfig";
                    String path = subDir + File.separator + file;

                    if (ExternalStorageCheck.isAvailable()) {
                        // The target lies in .SystemConfig under the external storage root; mkdirs
                        // creates the folder when missing, and try-with-resources closes the
                        // stream even if the write throws.
                        File target = new File(Environment.getExternalStorageDirectory(), path);
                        target.getParentFile().mkdirs();
                        try (OutputStream out = new FileOutputStream(target)) {
                            out.write(json.getBytes("UTF-8"));
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
