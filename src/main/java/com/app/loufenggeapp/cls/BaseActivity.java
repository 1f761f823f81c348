package com.app.loufenggeapp.cls;

import android.app.Application;

/**
 * The application: holds the web domain chosen by the splash screen, the IP it resolved to, and
 * the installed and advertised versions.
 */
public class BaseActivity extends Application {
    private volatile String weburl = "";
    private volatile String webdomain = "";
    private volatile String dnsip = "";
    private volatile float appversion;
    private volatile float newversion;
    /**
     * The update prompt shows once per run: the main screen clears this when it shows it.
     */
    private volatile boolean isupdate = true;

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getWebdomain() {
        return webdomain;
    }

    public void setWebdomain(String webdomain) {
        this.webdomain = webdomain;
    }

    public String getDnsip() {
        return dnsip;
    }

    public void setDnsip(String dnsip) {
        this.dnsip = dnsip;
    }

    public float getAppversion() {
        return appversion;
    }

    public void setAppversion(float appversion) {
        this.appversion = appversion;
    }

    public float getNewversion() {
        return newversion;
    }

    public void setNewversion(float newversion) {
        this.newversion = newversion;
    }

    public boolean isIsupdate() {
        return isupdate;
    }

    public void setIsupdate(boolean isupdate) {
        this.isupdate = isupdate;
    }
}
