/*
 * Keeps one process-wide object that activities reach through getInstance. It holds the server
 * base address, read once at start, plus location and payment values that one screen sets and a
 * later screen reads. onCreate publishes the instance, loads the host string, and then configures
 * and starts the Sophix patch client. Every request URL built elsewhere as getURL_HOST() plus a
 * path therefore depends on onCreate having run.
 */
package com.zaltevia.shell;

import android.app.Application;
import android.util.Log;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.PatchCallback;

/**
 * Holds the global state: server address, location, the order being paid
 */
public class ShellApplication extends Application {
    /**
     * Null until onCreate assigns it, so getInstance is only usable once the Application has been
     * created.
     */
    private static ShellApplication instance;
    private String URL_HOST;
    /**
     * Plain fields with no synchronization; lat and lon read 0.0 and type reads 0 until a setter
     * runs.
     */
    private double lat;
    private double lon;
    private int type;
    private String tradeNo;
    private String subject;
    private String url;

    public static ShellApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that code run later in this process can call getInstance.
        instance = this;
        URL_HOST = getString(R.string.url_host);
        initHotfix();
    }

    /**
     * Sets Sophix up from settings.xml before any screen (the patch server runs on the local backend replacement)
     */
    private void initHotfix() {
        SophixManager sophix = SophixManager.getInstance();
        sophix.setServer(getString(R.string.hotfix_host), getString(R.string.hotfix_base_path));
        sophix.setPatchCallback(new PatchCallback() {
            @Override
            public void onStatus(int code, String info, int patchVersion) {
                Log.i("ShellApplication", "hotfix " + code + " " + info + " patchVersion " + patchVersion);
            }
        });
        // initialize is called last, after the server and the status callback have been set on the
        // same manager.
        sophix.initialize(this, getString(R.string.hotfix_app_id), getString(R.string.hotfix_app_secret),
                getString(R.string.hotfix_app_version));
    }

    public String getURL_HOST() {
        return URL_HOST;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
