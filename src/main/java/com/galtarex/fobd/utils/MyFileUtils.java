/*
 * Prepares the app's directories on storage and opens language-specific text assets. A missing
 * localized asset falls back to a shared folder before giving up.
 */
package com.galtarex.fobd.utils;

import android.content.res.AssetManager;

import com.galtarex.fobd.MyApplication;
import com.galtarex.fobd.MyConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class MyFileUtils {



    /**
     * Creates the home and crash directories, each through makeDir.
     */
    public static void initDirs() {
        String[] dirs = {
                MyConstants.HOME_DIR,
                MyConstants.CRASH_DIR,
        };

        makeDirs(dirs);
    }

    public static void makeDirs(String[] dirs) {
        for (String dir : dirs
                ) {
            makeDir(dir);
        }
    }

    public static void makeDir(String dir) {
        File dirFile = new File(dir);
        // A plain file sitting at the path is deleted so a directory can take its place.
        if (!dirFile.exists())
            dirFile.mkdirs();
        else if(!dirFile.isDirectory()) {
            dirFile.delete();
            dirFile.mkdirs();
        }
    }

    /**
     * Tries "Lan-<lan>/name" for the current global language, then "Lan/name"; returns null if
     * both fail, and the caller must close the reader, which decodes with the default charset.
     */
    public static BufferedReader openAssertLanFile(String name) {
        AssetManager assets = MyApplication.getInstance().getAssets();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(assets.open("Lan-" + MyConstants.globalSet.lan + "/" + name)));
        } catch (Exception e1) {
            try {
                br = new BufferedReader(new InputStreamReader(assets.open("Lan/" + name)));
            } catch (Exception ignored) {

            }
        }
        return br;
    }
}
