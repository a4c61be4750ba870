/*
 * Gives a per-installation id. The first call writes a random UUID to a file in the app's files
 * directory, and later calls return the text read from that file, cached in a static field.
 */
package com.fensalia.appointuit.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * One random id per installation, kept in a file of the app so it survives restarts.
 */
public class Installation {
    private static final String FILE = "INSTALLATION";
    private static String sId;

    /**
     * Synchronized so that two first calls cannot both create the file.
     */
    public static synchronized String id(Context context) {
        if (sId == null) {
            File file = new File(context.getFilesDir(), FILE);
            try {
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(UUID.randomUUID().toString().getBytes());
                    out.close();
                }
                RandomAccessFile in = new RandomAccessFile(file, "r");
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                in.close();
                sId = new String(bytes);
            } catch (IOException e) {
                // A storage failure surfaces as an unchecked exception. No id is cached, so the
                // next call tries again.
                throw new RuntimeException(e);
            }
        }
        return sId;
    }
}
