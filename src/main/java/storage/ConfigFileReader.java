package storage;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a settings file kept on external storage under .SystemConfig/ (where SettingsStore looks).
 */
public class ConfigFileReader {

    /**
     * @return the file's UTF-8 text, or null when storage is unavailable or the file is missing
     */
    public static String read(String file) throws IOException {
        if (!ExternalStorageCheck.isAvailable()) {
            return null;
        }
        File target = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + file);
        if (!target.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(target)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
