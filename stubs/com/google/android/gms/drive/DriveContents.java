package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the old Drive Android API (see standin.drive.DriveStore): the bytes of a file,
 * either opened for reading from the store or new ones written before createFile stores them.
 */
public class DriveContents {

    final InputStream input;
    final ByteArrayOutputStream output;

    DriveContents(InputStream input) {
        this.input = input;
        this.output = null;
    }

    DriveContents() {
        this.input = null;
        this.output = new ByteArrayOutputStream();
    }

    public InputStream getInputStream() {
        if (input == null) {
            throw new IllegalStateException("Contents not opened for reading");
        }
        return input;
    }

    public OutputStream getOutputStream() {
        if (output == null) {
            throw new IllegalStateException("Contents not opened for writing");
        }
        return output;
    }

    void close() {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ignored) {
            // Nothing is written when reading, so there is nothing to lose.
        }
    }
}
