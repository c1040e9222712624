package com.nd.android.u;

import java.io.File;

/**
 * The app's constants and the base URLs of its servers. Every server address is built from one
 * setting, the system property {@code nd.server} ("host:port"), which defaults to this machine.
 */
public class Configuration {
    /** host:port that serves the UAP, OAP, album, micro-blog, file and IM services. */
    public static final String SERVER = System.getProperty("nd.server", "127.0.0.1:8090");
    private static final String BASE = "http://" + SERVER + "/";

    public static final int MYAPPID = 101;
    public static final String MYPRODUCT = "zxedu";
    public static final int SECRETLOVEAPPID = 102;
    public static final int OAP_APPID = MYAPPID;
    public static final String SUGGESTPRODID = "101";
    public static final String SUGGESTPRODNAME = "zxedu";
    public static final int MESSAGELENG = 140;

    /** Folder of the app's files under external storage. */
    public static final String PATH = "zxedu";
    public static final char separatorChar = File.separatorChar;
    public static final String DOWNLOAD_PATH = PATH + "/download/";

    public static final String ACTION_KEEPALIVE = "com.nd.android.u.oap.zxedu.KEEPALIVE";
    public static final String OUTOAPSERVICEURL = BASE + "oap/";
    public static final String OFFICIALWEBSITE_URL = BASE + "www/";

    /** The IM service: host and port. */
    public static final String IM_HOST = SERVER.substring(0, SERVER.lastIndexOf(':'));
    public static final int IM_PORT = Integer.parseInt(System.getProperty("nd.im.port",
            String.valueOf(Integer.parseInt(SERVER.substring(SERVER.lastIndexOf(':') + 1)) + 1)));

    public static String getOAPServiceUrl() {
        return OUTOAPSERVICEURL;
    }

    public static String getUapServiceUrl() {
        return BASE + "uap/";
    }

    public static String getStaffServiceUrl() {
        return BASE + "staff/";
    }

    public static String getStuServiceUrl() {
        return BASE + "stu/";
    }

    public static String getAlbumServiceUrl() {
        return BASE + "album/";
    }

    public static String getWEIBO_URL() {
        return BASE + "weibo/";
    }

    public static String getShareFileServiceUrl() {
        return BASE + "file/";
    }
}
