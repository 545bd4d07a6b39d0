/*
 * Byte-copying helper: one static method streams everything from an open input file into an output
 * file and closes both streams when it finishes.
 */
package de.fenbeza.aktibmi.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    // Copies every byte of fromFile into toFile, then closes both streams.
    public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = fromFile.read(buffer)) != -1) {
                toFile.write(buffer, 0, read);
            }
        } finally {
            // The nested finally still closes toFile when closing fromFile throws.
            try {
                fromFile.close();
            } finally {
                toFile.close();
            }
        }
    }
}
