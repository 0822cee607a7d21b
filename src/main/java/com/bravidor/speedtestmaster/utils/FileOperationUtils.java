/*
 * Measures and clears the application's cache directory. getFolderSize sums file lengths
 * recursively. clearCache logs that total as a "clear_cache" event before deleting the tree
 * depth-first. getTotalCacheSize formats the same total for display, and isClearCache compares it
 * against a fixed threshold.
 */
package com.bravidor.speedtestmaster.utils;

import android.os.Bundle;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;

import java.io.File;

public class FileOperationUtils {

    /**
     * 60 * 1024 * 1024 = 62,914,560 bytes (60 MiB). The product fits in an int before the cast to
     * long.
     */
    private static final long THRESHOLD = (long) (60 * 1024 * 1024);

    public static void clearCache() {
        // The size is measured before deletion, so the event records how much was cleared.
        long size = getFolderSize(SpeedTestApplication.getInstance().getCacheDir());
        Bundle bundle = new Bundle();
        bundle.putLong("size", size);
        AppUtil.logEvent("clear_cache", bundle);
        deleteDir(SpeedTestApplication.getInstance().getCacheDir());
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory. The first
     * failure stops the walk and returns false, and a path that is neither a file nor a directory
     * also returns false. Called on the cache directory, it deletes that directory as well.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String aChildren : children) {
                    boolean success = deleteDir(new File(dir, aChildren));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * listFiles returns null for a non-directory or on an I/O error, so that case contributes 0.
     * Subdirectories are summed recursively, not counted by their own length.
     */
    private static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File aFileList : fileList) {
                    if (aFileList.isDirectory()) {
                        size = size + getFolderSize(aFileList);
                    } else {
                        size = size + aFileList.length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String getTotalCacheSize() {
        long size = getFolderSize(SpeedTestApplication.getInstance().getCacheDir());
        return SpeedTestUtils.formatBytes(size);
    }

    public static boolean isClearCache() {
        long size = getFolderSize(SpeedTestApplication.getInstance().getCacheDir());
        // True once the cache reaches at least 60 MiB; for example, 62,914,560 bytes already
        // qualifies.
        return size >= THRESHOLD;
    }
}
