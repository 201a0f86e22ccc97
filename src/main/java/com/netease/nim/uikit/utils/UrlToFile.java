/*
 * Copies the bytes at a URL into a new temporary file and returns it, with one method for a .png
 * suffix and one for .mp4; the two differ only in that suffix. Each opens a blocking network
 * stream, so on Android it must run off the main thread. Any failure while creating, opening or
 * copying returns null. Errors while closing are only printed, and the file is still returned.
 */
package com.netease.nim.uikit.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class UrlToFile {

    public static File downloadWxImage(String source){
        OutputStream outputStream = null;
        InputStream inputStream = null;

        File file = null;

        try {
            // Creates a new uniquely named file in the default temp directory. The suffix is fixed
            // and does not reflect the downloaded content, and nothing here deletes the file.
            file = File.createTempFile("liaoya_image", ".png");

            inputStream = new URL(source).openStream();

            outputStream = new FileOutputStream(file);

            int read = 0;
            byte[] bytes = new byte[8192];

            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((read = inputStream.read(bytes, 0, 8192)) != -1) {
                outputStream.write(bytes, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception x) {
                x.printStackTrace();
            }
        }

        return file;
    }

    public static File downloadWxVideo(String source){
        OutputStream outputStream = null;
        InputStream inputStream = null;

        File file = null;

        try {
            file = File.createTempFile("liaoya_image", ".mp4");

            inputStream = new URL(source).openStream();

            outputStream = new FileOutputStream(file);

            int read = 0;
            byte[] bytes = new byte[8192];

            while ((read = inputStream.read(bytes, 0, 8192)) != -1) {
                outputStream.write(bytes, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception x) {
                x.printStackTrace();
            }
        }

        return file;
    }
}
