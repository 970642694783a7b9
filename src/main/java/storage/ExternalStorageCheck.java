package storage;

import android.os.Environment;

public class ExternalStorageCheck {

    /** True when shared external storage is mounted read-write. */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
