/*
 * Runs the app's main screen: a WebView shows the site whose start URL and domain come from the
 * application object, and a bottom navigation bar switches between the home page, a province/city
 * page and a settings screen. A local SQLite table, usersystem, stores key/value rows that keep
 * the chosen province and city and a username cookie. onCreate reads both values and puts the
 * cookie into the WebView's CookieManager, and onPageFinished writes a received cookie back.
 * handleUri decides where each link goes. A background thread polls for a newer version and posts
 * to a main-thread Handler that shows an upgrade dialog.
 */
package com.app.loufenggeapp;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.loufenggeapp.cls.BLL;
import com.app.loufenggeapp.cls.BaseActivity;
import com.app.loufenggeapp.cls.BasePickerView;
import com.app.loufenggeapp.cls.DatabaseHelper;
import com.app.loufenggeapp.cls.JsonBean;
import com.app.loufenggeapp.ui.SettingActivity;
import com.app.loufenggeapp.ui.UpdateActivity;
import com.app.loufenggeapp.ui.WebViewAction;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public class MainHomeActivity extends AppCompatActivity {

    protected Handler mHandler;
    protected TextView txtmsg;
    protected WebView webView;
    protected Button btntry;
    protected Context thisContext;
    protected BottomNavigationItemView bnvi;
    protected BottomNavigationView nav_view;
    protected ActivityResultLauncher<Intent> launcher;
    protected int startX = 0;
    protected int scrollSize = 200;
    /**
     * 0 means normal loading and -2 means the network check failed. While it is nonzero, the
     * progress callback leaves the error text, retry button, loading image and page visibility
     * unchanged.
     */
    protected int error_code = 0;
    protected String webdomain = "";
    /**
     * Current page URL, reassigned by each tab, picker choice and returned path. Its host is what
     * handleUri treats as local.
     */
    protected String weburl = "";
    protected BaseActivity baseActivity;
    /**
     * Writable handle opened in onCreate and reused by every query and update below.
     */
    protected SQLiteDatabase db;
    protected DatabaseHelper database;
    protected String strCookie = "";
    /**
     * Province and city ids are kept as strings of integers, and "0" means no area is chosen. Both
     * ids must parse above zero before the city page is loaded instead of the picker.
     */
    protected String mysheng_id = "0";
    protected String mysheng_name = "";
    protected String myshi_id = "0";
    protected String myshi_name = "";

    /**
     * Holds the latest query cursor. Each query sets it, reads all rows, then closes it before the
     * next query.
     */
    protected AtomicReference<Cursor> c = new AtomicReference<>();

    protected void getArea() {
        // The query has no FROM clause, so it returns exactly one row in which each column is the
        // value of one key. A key with no row yields a null column.
        c.set(db.rawQuery("select (select value from usersystem where key='mysheng_id') as mysheng_id," +
                "(select value from usersystem where key='mysheng_name') as mysheng_name," +
                "(select value from usersystem where key='myshi_id') as myshi_id," +
                "(select value from usersystem where key='myshi_name') as myshi_name", null));
        while (c.get().moveToNext()) {
            mysheng_id = c.get().getString(0);
            mysheng_name = c.get().getString(1);
            myshi_id = c.get().getString(2);
            myshi_name = c.get().getString(3);
        }
        c.get().close();
        // Example: ids "12" and "345" with names A and B set the my-tab title to "A-B". A "0" in
        // either id leaves the title as it was.
        if (Integer.parseInt(mysheng_id) > 0 && Integer.parseInt(myshi_id) > 0) {
            nav_view.getMenu().findItem(R.id.navigation_my).setTitle(mysheng_name + "-" + myshi_name);
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保存当前上下文
        thisContext = this;

        setContentView(R.layout.activity_main_home);
        // Loading image, shown while a page's progress is below 100.
        ImageView mImageView = findViewById(R.id.imgview_loading); //页面加载loading图

        // The application object is cast to BaseActivity, which supplies the start URL, the domain
        // and the version and update state.
        baseActivity = (BaseActivity) getApplication();
        weburl = baseActivity.getWeburl();
        webdomain = baseActivity.getWebdomain();

        btntry = findViewById(R.id.btntry);
        // Retry reloads weburl only when the network check passes. Otherwise it sets error_code to
        // -2 again, so the message and the button stay visible.
        btntry.setOnClickListener(view -> {
            //判断网络是否可用
            if (!BLL.isNetSystemUsable(MainHomeActivity.this)) {
                error_code = -2;
            } else {
                error_code = 0;
                webView.loadUrl(weburl);
            }
        });

        nav_view = findViewById(R.id.bottom_main);
        bnvi = nav_view.findViewById(R.id.navigation_my);
        // Long-pressing the my tab opens the area picker even when an area is already saved.
        // Returning false leaves the press unconsumed.
        bnvi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                BasePickerView basePickerView = new BasePickerView(MainHomeActivity.this);
                showPickerView(basePickerView.options1Items, basePickerView.options2Items);
                return false;
            }
        });

        //数据库初始化
        database = new DatabaseHelper(this, "systemdb.db", null, 1);
        // The database must be open before getArea, which runs next and reads from it.
        db = database.getWritableDatabase();

        getArea();

        //版本更新提示
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Message 1 comes from the checker thread. The Handler is bound to the main
                // looper, so the dialog is built on the UI thread, and its positive button opens
                // UpdateActivity.
                if (msg.what == 1) {
                    new AlertDialog.Builder(thisContext).setTitle("升级提示")
                            .setMessage("发现新版本：v" + baseActivity.getNewversion())
                            .setPositiveButton("立即升级", (dialog, which) -> {
                                Intent intent = new Intent(getApplicationContext(), UpdateActivity.class);
                                thisContext.startActivity(intent);
                            })
                            .setNegativeButton("下次再说", (dialog, which) -> dialog.cancel()).create().show();
                }
            }
        };

        //自动检查线程
        Runnable runnable = () -> {
            // Polls up to five times, two seconds apart, for about ten seconds in all. The update
            // flag is cleared before posting so the dialog is requested only once, and an
            // interrupt ends the loop.
            for (int i = 0; i < 5; i++) {
                try {
                    if (baseActivity.isIsupdate() && baseActivity.getNewversion() > baseActivity.getAppversion()) {
                        baseActivity.setIsupdate(false);
                        mHandler.sendEmptyMessage(1);
                        break;
                    }
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        };
        new Thread(runnable).start();

        //页面提示信息控件
        txtmsg = findViewById(R.id.txtmsg);

        //判断网络是否可用
        if (!BLL.isNetSystemUsable(MainHomeActivity.this)) {
            // Being offline at startup sets -2, which stops the progress callback from hiding the
            // message and the retry button.
            error_code = -2;
            txtmsg.setText(R.string.error_no_net);
            btntry.setVisibility(View.VISIBLE);
            txtmsg.setVisibility(View.VISIBLE);
        }
        webView = findViewById(R.id.webview_main);

        //读取保存的用户cookie
        c.set(db.rawQuery("select value from usersystem where key='usercookie'", null));
        // Reads the saved username cookie. If several rows match, the last one wins.
        while (c.get().moveToNext()) {
            strCookie = c.get().getString(0);
        }
        c.get().close();
        // Only a non-empty stored value is set, as "username=<value>" for the web domain. It is
        // flushed so it is stored before the first page load.
        if (strCookie.length() > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieStr = "username=" + strCookie;
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(webdomain, cookieStr);
            cookieManager.flush();
            Log.d("dns", "strCookie:" + strCookie);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Uri uri = Uri.parse(Objects.toString(view.getUrl(), ""));
                // With no error pending, the page stays hidden with the loading image shown until
                // progress reaches 100. On upvip.php pages the page's appinit() JavaScript
                // function is then called, and the page is revealed.
                if (error_code == 0) {
                    btntry.setVisibility(View.GONE);
                    txtmsg.setVisibility(View.GONE);
                    if (newProgress == 100) {
                        if (uri.getPath().contains("upvip.php")) {
                            view.loadUrl("javascript:appinit();");
                        }
                        mImageView.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    } else {
                        mImageView.setVisibility(View.VISIBLE);
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        //创建WebViewClient对象
        webView.setWebViewClient(new WebViewClient() {
            //显示错误页面
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the start URL, with or without a trailing slash, replaces the
                // page body with the error message. Failures of other URLs are ignored.
                if (failingUrl.equals(weburl) || failingUrl.equals(weburl + "/")) {
                    String errorHtml = "<h1>加载失败，请关闭APP多试几次，或发送任意邮件给：support@contact.example，会收到最新地址，到网站手动下载最新版APP。</h1>";
                    String cmd = "javascript:document.body.innerHTML=\"" + errorHtml + "\"";
                    view.loadUrl(cmd);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The newer overload forwards to the older one, so both callback forms share a
                // single handler.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                Log.d("dns", "shouldOverrideUrlLoading:" + uri.toString());
                // Every navigation is decided by handleUri, which always returns true. The WebView
                // therefore does not load the request on its own, and handleUri loads same-host
                // pages itself.
                return handleUri(uri);
            }

            /**
             * 页面加载完成时回调的接口，专门为了读取cookie的
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                String CookieStr = cookieManager.getCookie(url);
                if (CookieStr != null) {
                    // getCookie returns the header form "a=1; b=2", which is split on ';' and then
                    // trimmed.
                    String[] cookies = CookieStr.split(";");
                    for (int i = 0, length = cookies.length; i < length; i++) {
                        cookies[i] = cookies[i].trim();
                    }
                    for (int i = 0, length = cookies.length; i < length; i++) {
                        if (!TextUtils.isEmpty(cookies[i]) && cookies[i].contains("=")) {
                            // The limit of 2 keeps any '=' inside the value, so "username=a=b"
                            // gives "a=b".
                            String[] keyvalue = cookies[i].split("=", 2);
                            if (keyvalue[0].equals("username")) {
                                String username = keyvalue[1];
                                // Writes only when strCookie, read at startup, is empty and the
                                // received value is non-empty. strCookie is not reassigned here.
                                if ((strCookie.length() == 0) && !strCookie.equals(username)) {
                                    String sql = "update usersystem set value=? where key='usercookie'";
                                    db.execSQL(sql, new Object[]{username});
                                }
                            }
                        }
                    }
                }
                Log.d("dns", "CookieStr:" + CookieStr);
                super.onPageFinished(view, url);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        //优先使用缓存，没有缓存时从网络加载
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //兼容模式：允许http图片等资源与https混合加载，脚本等活动内容只走https
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //启动其他页面的结果回调
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                }
        );
        //底部导航单击事件
        nav_view.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each tab sets weburl before loading. Because handleUri compares hosts against
                // weburl, the last tab URL decides which host counts as local.
                int itemid = item.getItemId();
                if (itemid == R.id.navigation_index) {
                    weburl = "https://" + webdomain;
                    webView.loadUrl(weburl);
                }
                if (itemid == R.id.navigation_my) {
                    // With a saved area this loads index.php?sheng=<id>&shi=<id>, for example
                    // sheng=12&shi=345. Otherwise the picker is shown, and its choice loads the
                    // page.
                    if (Integer.parseInt(mysheng_id) > 0 && Integer.parseInt(myshi_id) > 0) {
                        weburl = "https://" + webdomain + "/index.php?sheng=" + mysheng_id + "&shi=" + myshi_id;
                        webView.loadUrl(weburl);
                    } else {
                        BasePickerView basePickerView = new BasePickerView(MainHomeActivity.this);
                        showPickerView(basePickerView.options1Items, basePickerView.options2Items);
                    }
                }
                //打开设置页面
                if (itemid == R.id.navigation_setting) {
                    // The launcher's own result callback is empty, so data returned from settings
                    // is read in onActivityResult.
                    Intent setting = new Intent(MainHomeActivity.this, SettingActivity.class);
                    launcher.launch(setting);
                }
                return true;
            }
        });
        // Selecting the home tab here fires the listener above, which performs the first page
        // load.
        nav_view.setSelectedItemId(R.id.navigation_index);
    }

    /**
     * 显示省市选择器，选中后保存并加载对应页面
     */
    public void showPickerView(List<JsonBean> options1Items, ArrayList<ArrayList<JsonBean.CityBean>> options2Items) {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(MainHomeActivity.this,
                new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        mysheng_id = options1Items.size() > 0 ?
                                options1Items.get(options1).getId() : "";
                        mysheng_name = options1Items.size() > 0 ?
                                options1Items.get(options1).getName() : "";
                        myshi_id = options2Items.size() > 0
                                && options2Items.get(options1).size() > 0 ?
                                options2Items.get(options1).get(options2).getId() : "";
                        myshi_name = options2Items.size() > 0
                                && options2Items.get(options1).size() > 0 ?
                                options2Items.get(options1).get(options2).getName() : "";
                        // Each of the four values is written with an UPDATE, so it persists only
                        // if its key row already exists. The page and the tab title change right
                        // away.
                        String sql = "update usersystem set value=? where key='mysheng_id'";
                        db.execSQL(sql, new Object[]{mysheng_id});
                        sql = "update usersystem set value=? where key='mysheng_name'";
                        db.execSQL(sql, new Object[]{mysheng_name});
                        sql = "update usersystem set value=? where key='myshi_id'";
                        db.execSQL(sql, new Object[]{myshi_id});
                        sql = "update usersystem set value=? where key='myshi_name'";
                        db.execSQL(sql, new Object[]{myshi_name});
                        weburl = "https://" + webdomain + "/index.php?sheng=" + mysheng_id + "&shi=" + myshi_id;
                        webView.loadUrl(weburl);
                        nav_view.getMenu().findItem(R.id.navigation_my).setTitle(mysheng_name + "-" + myshi_name);
                    }
                }).setTitleText("设置我的城市")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        // options2Items is matched to options1Items by index, so the city column follows the
        // chosen province.
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        pvOptions.show();
        // Preselects the saved area. The loops find the index of the saved province id, then the
        // index of the city id within that province's list, and an id that is not found leaves
        // index 0. Example: a province at index 3 and a city at index 1 give setSelectOptions(3,
        // 1).
        if (Integer.parseInt(mysheng_id) > 0 && Integer.parseInt(myshi_id) > 0) {
            int p1 = 0;
            int p2 = 0;
            for (int i = 0; i < options1Items.size(); i++) {
                if (options1Items.get(i).getId().equals(mysheng_id)) {
                    p1 = i;
                }
            }
            for (int i = 0; i < options2Items.get(p1).size(); i++) {
                if (options2Items.get(p1).get(i).getId().equals(myshi_id)) {
                    p2 = i;
                }
            }
            pvOptions.setSelectOptions(p1, p2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getStringExtra("path") != null) {
            String path = data.getExtras().getString("path");
            if (path.equals("op_setmyarea")) {
                getArea();
            } else {
                weburl = "https://" + webdomain + path;
                webView.loadUrl(weburl);
            }
        }
    }

    /**
     * 回退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the home tab at the root path opens the device home screen instead of finishing
        // the activity. Anywhere else it reselects the home tab, which reloads the home page. The
        // key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Boolean notgoindex = false;
            if (Uri.parse(webView.getUrl()).getPath().equals("/") && (nav_view.getSelectedItemId() == R.id.navigation_index)) {
                notgoindex = true;
            }
            if (notgoindex) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            } else {
                nav_view.setSelectedItemId(R.id.navigation_index);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 处理要重定向的请求，外部域名用系统浏览器打开
     */
    private boolean handleUri(Uri uri) {
        Log.d("dns", "uri:" + uri.toString());
        String host = uri.getHost();
        String path = uri.getPath();
        Log.d("dnspath", String.valueOf(path));

        // The local host is weburl's host. Since tabs and picks rewrite weburl, this is the domain
        // of the last URL they set.
        Uri localuri = Uri.parse(weburl);
        String localname = localuri.getHost();

        // Other hosts are handed to an external app with ACTION_VIEW. If no app can handle the
        // link, the error is only logged and the link does nothing.
        if (!localname.equals(host)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ex) {
                Log.d("dns", "error_handleUri:" + ex.getMessage());
            }
            return true;
        }

        if (localname.equals(host)) {
            // The root path reselects the home tab, which reloads it. content.php opens
            // WebViewAction with the full URL through the launcher, and any other path loads in
            // this WebView.
            if (path.equals("/")) {
                nav_view.setSelectedItemId(R.id.navigation_index);
            } else {
                if (path.equals("/content.php")) {
                    Intent intent = new Intent(MainHomeActivity.this, WebViewAction.class);
                    intent.putExtra("weburl", uri.toString());
                    launcher.launch(intent);
                } else {
                    webView.loadUrl(uri.toString());
                }
            }
        }
        return true;
    }
}
