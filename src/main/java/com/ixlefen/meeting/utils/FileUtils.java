package com.ixlefen.meeting.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /** Deletes the file at the path; true when it is gone afterwards. */
    public static boolean deleteFile(String path) {
        if (path == null) return false;
        File file = new File(path);
        // A file that is already missing counts as deleted, so a second call also returns true.
        return !file.exists() || file.delete();
    }
}
