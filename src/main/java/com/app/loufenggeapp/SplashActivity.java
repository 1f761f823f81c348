/*
 * Splash screen that picks a usable web domain before it opens MainHomeActivity. onCreate builds
 * two main-thread handlers for retry/exit dialogs and calls init, which checks connectivity and
 * then calls start. start stores the app version on the BaseActivity application object and starts
 * a worker thread. The worker runs initweb against the local systemdb.db tables, looks for a
 * config domain whose resolved address passes NetMaskLookupService, downloads and decrypts
 * appconfig.xml from it, rewrites the domain tables and cfips, and runs initweb again if no domain
 * was accepted. A second thread polls the volatile Iscontinue flag and opens MainHomeActivity as
 * soon as a web domain is accepted, even while the worker is still running.
 */
package com.app.loufenggeapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.loufenggeapp.cls.AesEncryptionUtil;
import com.app.loufenggeapp.cls.BLL;
import com.app.loufenggeapp.cls.BaseActivity;
import com.app.loufenggeapp.cls.DatabaseHelper;
import com.app.loufenggeapp.cls.NetMaskLookupService;
import com.app.loufenggeapp.cls.OkHttpDns;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

//首页  splash page
public class SplashActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate; dialogs and package lookups use it, including from the background
     * threads.
     */
    protected Context context;
    /**
     * Writable database opened by initweb; the worker reads and rewrites its tables only after
     * initweb has run, so that call has to come first.
     */
    protected SQLiteDatabase db;
    /**
     * Helper for systemdb.db, version 1; initweb replaces it on every call, closing the previous
     * one first.
     */
    protected DatabaseHelper database;
    /**
     * Application object cast in start; it receives weburl, webdomain, dnsip, appversion and
     * newversion.
     */
    protected BaseActivity baseActivity;
    /**
     * Filled from the domains table and not cleared between calls, so on the second initweb pass
     * the earlier rows are tried again before the freshly stored ones.
     */
    protected List<String> domains = new ArrayList<>();
    /**
     * Holds the configdomains rows and, when none of them validates, also the otherdomains rows
     * appended after them.
     */
    protected List<String> configdomains = new ArrayList<>();
    /**
     * Volatile because the worker writes it and the waiting thread polls it; true once initweb
     * accepted a web domain.
     */
    protected volatile boolean Iscontinue = false;
    /**
     * Holds whichever cursor is being read; each query replaces it and closes it after its loop.
     */
    protected AtomicReference<Cursor> c = new AtomicReference<Cursor>();
    /**
     * IP ranges from the cfips table, handed to every NetMaskLookupService; like domains it is
     * appended to on each initweb call.
     */
    protected List<String> NetMasks = new ArrayList<String>();
    /**
     * Set true by the worker only after the config refresh, so the first failed initweb stays
     * silent and only the second one shows the error dialog.
     */
    protected Boolean IsUpdate = false;
    protected Handler mHandler;
    protected Handler mHandler_Error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_splash);

        //自定义handler主要用于网络加载完成之后来进行UI操作
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 1 is handled; init posts it when the network is unusable, and Retry
                // calls init again, which runs start and its two threads anew.
                if (msg.what == 1) {
                    new AlertDialog.Builder(context).setTitle("消息")
                            .setMessage(R.string.error_no_net)
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    init();
                                    dialog.cancel();
                                }
                            }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Kills the whole process rather than finishing the activity.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).create().show();
                }
            }
        };

        // Posted from the worker when the second initweb pass also accepts no domain; Retry reruns
        // the full init sequence.
        mHandler_Error = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    new AlertDialog.Builder(context).setTitle("消息")
                            .setMessage("加载失败，请关闭APP多试几次，或发送任意邮件给：support@mail.example，会收到最新地址，到网站手动下载最新版APP。")
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    init();
                                    dialog.cancel();
                                }
                            }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).create().show();
                }
            }
        };

        // Both handlers must exist before this call, because init may post to mHandler straight
        // away.
        init();
    }

    /**
     * Posts to the handler instead of building the dialog here, so the dialog is always created on
     * the main looper.
     */
    protected void init() {
        if (!BLL.isNetSystemUsable(context)) {//如果网络不可用
            mHandler.sendEmptyMessage(1);
        } else {
            start();
        }
    }

    //初始化域名，先从本地取，并校验解析到的IP
    protected void initweb() {
        // Closing the old helper first keeps repeated calls from leaving a second helper open.
        if (database != null) {
            database.close();
        }
        database = new DatabaseHelper(context, "systemdb.db", null, 1);
        db = database.getWritableDatabase();

        c.set(db.rawQuery("select domain from domains", null));
        while (c.get().moveToNext()) {
            String domain = c.get().getString(0);
            domains.add(domain);
        }
        c.get().close();

        // NetMasks must be loaded before the loop below, since every domain check uses it.
        c.set(db.rawQuery("select ip from cfips", null));
        while (c.get().moveToNext()) {
            String ip = c.get().getString(0);
            NetMasks.add(ip);
        }
        c.get().close();

        // Domains are tried in table order and the first whose first resolved address passes
        // ValidateIP wins; a lookup failure or empty address list throws, is logged, and the next
        // domain is tried.
        for (String domain : domains) {
            try {
                List<InetAddress> address = Dns.SYSTEM.lookup(domain);
                String strip = address.get(0).getHostAddress();

                Log.d("dns", "Dns.SYSTEM:2:" + strip);
                NetMaskLookupService netMaskLookupService = new NetMaskLookupService(NetMasks);
                Log.d("dns", "Dns.SYSTEM:3");
                Boolean IsValidate = netMaskLookupService.ValidateIP(strip);
                if (IsValidate) {
                    // The web URL is the https scheme prefixed to the accepted domain, and the
                    // checked address is kept as dnsip.
                    baseActivity.setWeburl("https://" + domain);
                    baseActivity.setWebdomain(domain);
                    baseActivity.setDnsip(strip);
                    // Set only after the three setters, so the volatile write makes those values
                    // visible to the waiting thread before it opens the home activity.
                    Iscontinue = true;
                    Log.d("dns", "Iscontinue:true");
                    break;
                }
            } catch (Exception ex) {
                Log.d("dns", "error_initweb:" + ex.getMessage());
            }
        }
        // A failure before the config refresh is silent, because the worker still has a second
        // pass to try.
        if (Iscontinue == false) {
            if (IsUpdate == true) {
                mHandler_Error.sendEmptyMessage(1);
            }
        }
    }

    protected void start() {
        // Requires the application class declared for the app to be BaseActivity, or this cast
        // throws.
        baseActivity = (BaseActivity) getApplication();

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            TextView txtversion = this.findViewById(R.id.txtvision);
            txtversion.setText("v" + packageInfo.versionName);
            // versionName must parse as a float; for example "1.5" gives 1.5, while "1.2.3" throws
            // NumberFormatException, which is not caught here.
            baseActivity.setAppversion(Float.parseFloat(packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should not fail, so the checked exception is
            // wrapped and rethrown.
            throw new RuntimeException(e);
        }

        // Runs off the main thread because the DNS lookups and HTTP calls below block.
        Runnable myrun = () -> {
            // Runs first so db is open and NetMasks is loaded before configdomains is queried.
            initweb();

            // Both stay empty if no domain validates; the request below then has an empty host and
            // ends in the outer catch, leaving the tables unchanged.
            String strredomain = "";
            String strip = "";
            try {
                c.set(db.rawQuery("select domain from configdomains", null));
                while (c.get().moveToNext()) {
                    String configdomain = c.get().getString(c.get().getColumnIndex("domain"));
                    configdomains.add(configdomain);
                    Log.d("dns", "getconfigdomains:" + configdomain);
                }
                c.get().close();
                // Stays true only when no config domain validates, which turns on the otherdomains
                // fallback.
                boolean IsTry = true;
                Iterator<String> iterator = configdomains.iterator();
                while (iterator.hasNext()) {
                    String configdomain = iterator.next();
                    try {
                        List<InetAddress> address = Dns.SYSTEM.lookup(configdomain);
                        String ip = address.get(0).getHostAddress();
                        NetMaskLookupService netMaskLookupService = new NetMaskLookupService(NetMasks);
                        Boolean IsValidate = netMaskLookupService.ValidateIP(ip);
                        if (IsValidate) {
                            strredomain = configdomain;
                            strip = ip;
                            IsTry = false;
                            Log.d("dns", "configdomains:" + strredomain + ",ip:" + strip);
                            break;
                        }
                    } catch (Exception ex) {
                        Log.d("dns", "error_configdomains:" + ex.getMessage());
                    }
                }

                // The other domains are appended to the same list, so this loop resolves the
                // config domains again before it reaches them.
                if (IsTry) {
                    c.set(db.rawQuery("select domain from otherdomains", null));
                    while (c.get().moveToNext()) {
                        String otherdomain = c.get().getString(c.get().getColumnIndex("domain"));
                        configdomains.add(otherdomain);
                        Log.d("dns", "otherdomains:" + otherdomain);
                    }
                    c.get().close();
                    iterator = configdomains.iterator();
                    while (iterator.hasNext()) {
                        String otherdomain = iterator.next();
                        try {
                            List<InetAddress> address = Dns.SYSTEM.lookup(otherdomain);
                            String ip = address.get(0).getHostAddress();
                            NetMaskLookupService netMaskLookupService = new NetMaskLookupService(NetMasks);
                            Boolean IsValidate = netMaskLookupService.ValidateIP(ip);
                            if (IsValidate) {
                                strredomain = otherdomain;
                                strip = ip;
                                Log.d("dns", "otherdomains:" + strredomain + ",ip:" + strip);
                                break;
                            }
                        } catch (Exception ex) {
                            Log.d("dns", "error_configdomains:" + ex.getMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                Log.d("dns", "error_configdomain:" + ex.getMessage());
            }

            try {
                // Uses a 5-second connect and 10-second read timeout, with DNS supplied by
                // OkHttpDns for the checked address strip.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .dns(OkHttpDns.getInstance(strip))
                        //重试的时候做的优化
                        .retryOnConnectionFailure(true)
                        .build();
                // The config file is fetched from a fixed path on the chosen domain.
                Request request = new Request.Builder().url("https://" + strredomain + "/loufengge/appconfig.xml").build();

                Response rsp = client.newCall(request).execute();

                DocumentBuilderFactory dbFac = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = dbFac.newDocumentBuilder();
                // The key is a fixed prefix joined to the deskey string resource; the decrypt call
                // below also takes a fixed IV string.
                String deskey = "XXXXXXXX" + this.getString(R.string.deskey);
                // The body can be read only once, so it is kept as a string for logging and
                // decryption.
                String strxml = rsp.body().string();
                Log.d("getxml", "strxml:" + strxml);

                // Decryption
                String xmlString = AesEncryptionUtil.decrypt(strxml, deskey, "1122334455667788");
                // XML parsing
                Document document = documentBuilder.parse(new InputSource(new StringReader(xmlString)));
                XPath xPath = XPathFactory.newInstance().newXPath();
                // Each query reads the text of a child of root; a missing element yields an empty
                // string.
                String strappversion = (String) xPath.evaluate("/root/appversion/text()", document, XPathConstants.STRING);
                String strconfigdomains = (String) xPath.evaluate("/root/configdomains/text()", document, XPathConstants.STRING);
                String strwebdomains = (String) xPath.evaluate("/root/webdomains/text()", document, XPathConstants.STRING);
                String strotherdomains = (String) xPath.evaluate("/root/otherdomains/text()", document, XPathConstants.STRING);
                // A value that does not parse as a float throws here, so every table update and
                // the cfips refresh below are skipped.
                baseActivity.setNewversion(Float.parseFloat(strappversion));
                Log.d("getxml", "strconfigdomains:" + strconfigdomains);
                Log.d("getxml", "strwebdomains:" + strwebdomains);

                //insert_configdomains
                String[] newconfigdomains = strconfigdomains.split(",");
                // The length check is needed because "".split(",") returns one empty element,
                // which would otherwise replace the table with a single blank row.
                if (strconfigdomains.length() > 0) {
                    // Old rows are deleted and each comma-separated entry becomes one row, so
                    // "a,b" gives two rows.
                    db.execSQL("delete from configdomains");
                    for (String str : newconfigdomains) {
                        String sqlString = "insert into configdomains(domain)" + " values(?)";
                        db.execSQL(sqlString, new Object[]{str});
                    }
                }
                //insert_webdomains
                String[] newwebdomains = strwebdomains.split(",");
                // Same replace rule for the web domains that initweb reads on its next call.
                if (strwebdomains.length() > 0) {
                    db.execSQL("delete from domains");
                    for (String str : newwebdomains) {
                        String sqlString = "insert into domains(domain)" + " values(?)";
                        db.execSQL(sqlString, new Object[]{str});
                        Log.d("dns", "insert_domain:" + str);
                    }
                }
                //insert_otherdomains
                String[] newotherdomains = strotherdomains.split(",");
                // Same replace rule for the fallback domains used when no config domain validates.
                if (strotherdomains.length() > 0) {
                    db.execSQL("delete from otherdomains");
                    for (String str : newotherdomains) {
                        String sqlString = "insert into otherdomains(domain)" + " values(?)";
                        db.execSQL(sqlString, new Object[]{str});
                        Log.d("dns", "insert_otherdomain:" + str);
                    }
                }

                //更新cloudflare IP段
                OkHttpClient cf = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build();

                // Cloudflare publishes its IPv4 ranges here, one CIDR block per line; this client
                // uses the system DNS.
                Request cfrequest = new Request.Builder().url("https://www.cloudflare.com/ips-v4/").build();
                Response cfrsp = cf.newCall(cfrequest).execute();
                List<String> lines = new ArrayList<>();
                BufferedReader reader = new BufferedReader(new InputStreamReader(cfrsp.body().byteStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
                reader.close();

                // The stored ranges are replaced only when at least one line was read, so an empty
                // response keeps the old list.
                if (lines.size() > 0) {
                    db.execSQL("delete from cfips");
                    Iterator<String> cfiterator = lines.iterator();
                    while (cfiterator.hasNext()) {
                        String cfip = cfiterator.next();
                        String sqlString = "insert into cfips(ip)" + " values(?)";
                        db.execSQL(sqlString, new Object[]{cfip});
                    }
                    Log.d("cfips", "cfips:update");
                }

            } catch (Exception ex) {
                Log.d("dns", "error:apigetdomains:" + ex.getMessage());
            }
            // Retries with the refreshed tables when the first pass accepted nothing; IsUpdate
            // makes a second failure show the error dialog.
            if (Iscontinue == false) {
                IsUpdate = true;
                initweb();
            }
            Log.d("dns", "finish");
        };
        Thread worker = new Thread(myrun);
        worker.start();

        // Waits off the main thread for the worker's outcome and then opens the home screen.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Spins until a domain is accepted or the worker has ended, whichever comes first.
                while (Iscontinue == false && worker.isAlive()) {
                    //一直循环，等待后台线程改变值或结束后结束循环
                }
                // The worker ended without accepting a domain, so the splash stays up; any error
                // dialog came from initweb.
                if (Iscontinue == false) {
                    return;
                }

                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK is set, and the splash activity itself is not finished
                // here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(SplashActivity.this, MainHomeActivity.class);
                startActivity(intent);
            }
        };
        new Thread(run).start();
    }
}
