/*
 * Sends messages to Logcat under tag "gdsdk" unless GdInit.mainRun is "release". When
 * GdInit.isWriteLogToFile is set, it also appends each message with a timestamp to log.txt in a
 * directory on external storage. The file check comes before the release check, so file logging
 * still happens in release mode.
 */
package com.soldetix.init.utils;

import android.os.Environment;
import android.util.Log;

import com.soldetix.init.GdInit;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    public final static String TAG = "LOGWRITETOFILE";
    /**
     * Computed once when the class loads.
     */
    public static String logPath = Environment.getExternalStorageDirectory() + File.separator + "Soldetix" + File.separator;

    public static void i(String msg) {
        if (GdInit.isWriteLogToFile) {
            writeFile(msg);
        }
        if ("release".equals(GdInit.mainRun)) {
            return;
        }
        Log.i("gdsdk", msg);
    }

    public static void e(String msg) {
        if (GdInit.isWriteLogToFile) {
            writeFile(msg);
        }
        if ("release".equals(GdInit.mainRun)) {
            return;
        }
        Log.e("gdsdk", msg);
    }

    /**
     * Also echoes each message to Logcat under TAG, whatever the release setting.
     */
    public static void writeFile(String msg) {
        msg += "\n";
        try {
            File file = new File(logPath, "log.txt");
            String nowStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            Log.i(TAG, msg);
            if (!file.exists()) {
                // Creates any missing parent directories before the first write.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Opens in append mode, so earlier log lines are kept.
            try (FileOutputStream fos = new FileOutputStream(file, true)) {
                // each line in the file is prefixed with the current time
                byte[] bytes = (nowStr + ":" + msg).getBytes();
                fos.write(bytes);
                fos.flush();
            }
        } catch (Exception e) {
            Log.e(TAG, "writeFile:" + e.toString());
        }
    }
}
