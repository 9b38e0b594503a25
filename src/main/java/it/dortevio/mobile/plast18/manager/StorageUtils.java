package it.dortevio.mobile.plast18.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /** The app's cache directory: the external one when mounted (readable by camera/viewer apps), else the internal one. */
    public static File getCacheDirectory(Context context) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        cacheDir.mkdirs();
        return cacheDir;
    }
}
