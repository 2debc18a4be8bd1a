/*
 * Builds the app's folder tree on external storage and returns paths inside it. When storage is
 * mounted, isCreateDir creates each missing directory under the storage root, and getStoragePath
 * calls it on every lookup before appending one of the relative paths below. Every constant starts
 * with a slash, so plain concatenation with the storage root gives a full path.
 */
package com.dravivex.biztechnews.common;

import android.os.Environment;

import java.io.File;

public class DirUtil {
    /**
     * 路径
     */
    public static final String ROOT_PATH = "/dravivex/btn/";
    public static final String PHOTO_PATH = "/dravivex/btn/photo/";
    public static final String CACHE_PATH = "/dravivex/btn/cache/";
    public static final String ARTICLE_PATH = "/dravivex/btn/article/";
    public static final String LOG_PATH = "/dravivex/btn/log/";
    public static final String UOP_PATH = "/dravivex/btn/log/uop/";
    public static final String TEMP_PATH = "/dravivex/btn/tmp/";
    public static final String CHANNEL_PATH = "/dravivex/btn/channel/";
    public static final String AD_PATH = "/dravivex/btn/ad/";
    /**
     * Unlike the other paths, this hidden directory sits directly under the storage root, not
     * inside /dravivex/btn/.
     */
    public static final String UUID_PATH = "/.dravivex/";
    /**
     * Names a file inside UUID_PATH; isCreateDir creates only its parent directory, never the
     * file.
     */
    public static final String UUID_FILE_PATH = "/.dravivex/btn_uuid";
    public static final String SHARE_CONFIG_APTH = "/dravivex/btn/shareconfig/";
    public static final String OFFLINE_PATH = "/dravivex/btn/offline/";
    
    /**
     * Returns true whenever external storage is mounted; the results of mkdirs are not checked, so
     * true does not prove that each directory was created.
     */
    public static boolean isCreateDir() {
        boolean isExit = false;
        if ((Environment.MEDIA_MOUNTED).equals(Environment
                .getExternalStorageState())) {
            // Each File below is this root plus one constant, e.g. "<storage>" +
            // "/dravivex/btn/photo/".
            String path = Environment.getExternalStorageDirectory().getPath();
            File file = new File(path + ROOT_PATH);
            if (!file.exists()) {
                // mkdirs also creates missing parents, so the order of the blocks below does not
                // matter; the UOP_PATH block alone would create LOG_PATH.
                file.mkdirs();
            }
            File photo = new File(path + PHOTO_PATH);
            if (!photo.exists()) {
                photo.mkdirs();
            }
            File cache = new File(path + CACHE_PATH);
            if (!cache.exists()) {
                cache.mkdirs();
            }
            File article = new File(path + ARTICLE_PATH);
            if (!article.exists()) {
                article.mkdirs();
            }
            File log = new File(path + LOG_PATH);
            if (!log.exists()) {
                log.mkdirs();
            }

            File uop = new File(path + UOP_PATH);
            if (!uop.exists()) {
                uop.mkdirs();
            }

            File temp = new File(path + TEMP_PATH);
            if (!temp.exists()) {
                temp.mkdirs();
            }
            File channel = new File(path + CHANNEL_PATH);
            if (!channel.exists()) {
                channel.mkdirs();
            }
            File adFile = new File(path + AD_PATH);
            if (!adFile.exists()) {
                adFile.mkdirs();
            }
            File uuidFile = new File(path + UUID_PATH);
            if (!uuidFile.exists()) {
                uuidFile.mkdirs();
            }
            File shareconfig = new File(path + SHARE_CONFIG_APTH);
            if (!shareconfig.exists()) {
                shareconfig.mkdirs();
            }
            
            File offline = new File(path + OFFLINE_PATH);
            if (!offline.exists()) {
                offline.mkdirs();
            }
            
            isExit = true;
        } else {
            isExit = false;
        }
        return isExit;
    }


    /**
     * Example: CACHE_PATH gives "<storage>/dravivex/btn/cache/". When storage is not mounted, the
     * bare storage root is returned without the suffix. Every call repeats all the directory
     * checks.
     */
    public static String getStoragePath(String path) {
        return isCreateDir() ?   (Environment.getExternalStorageDirectory().getPath() + path) :
                (Environment.getExternalStorageDirectory().getPath());
    }
}
