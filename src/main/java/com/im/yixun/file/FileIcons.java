/*
 * Maps a file name to a drawable id using the text after its last dot, compared in lower case. For
 * example, "Photo.JPG" gets the image icon.
 */
package com.im.yixun.file;

import com.im.yixun.R;

import java.util.Locale;

/**
 * The small icon of a file by its name's extension.
 */
public class FileIcons {

    public static int smallIcon(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        // A null name, a name with no dot, a trailing dot (empty extension) or any extension not
        // listed below all fall to the unknown icon.
        String ext = dot < 0 ? "" : name.substring(dot + 1);
        switch (ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return R.drawable.file_ic_image;
            case "doc":
            case "docx":
                return R.drawable.file_ic_word;
            case "pdf":
                return R.drawable.file_ic_pdf;
            case "txt":
                return R.drawable.file_ic_txt;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.file_ic_zip;
            default:
                return R.drawable.file_ic_unknown;
        }
    }
}
