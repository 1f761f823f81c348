/*
 * Settings screen that reads the saved province and city from the key-value table usersystem in
 * the local SQLite file systemdb.db, shows the cache size with a clear action, and lists entries
 * that either open UpdateActivity or finish with result code 1 and a "path" extra. The location
 * picker writes a changed province/city back to the same table and raises IsAreaChanged. The up
 * button then checks that flag to decide whether to return the "op_setmyarea" result. The database
 * connection opened in onCreate stays open for the picker's updates and is closed in onDestroy.
 */
package com.app.loufenggeapp.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.app.loufenggeapp.MainHomeActivity;
import com.app.loufenggeapp.R;
import com.app.loufenggeapp.cls.BaseActivity;
import com.app.loufenggeapp.cls.BaseAppCompatActivity;
import com.app.loufenggeapp.cls.BasePickerView;
import com.app.loufenggeapp.cls.DatabaseHelper;
import com.app.loufenggeapp.cls.JsonBean;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.leon.lib.settingview.LSettingItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SettingActivity extends BaseAppCompatActivity {
    protected WebView webView;
    protected String weburl="";
    protected Context thisContext;
    protected String hostip;
    protected SQLiteDatabase db;
    protected DatabaseHelper database;
    /**
     * Ids are kept as strings, with "0" meaning unset. Later checks run Integer.parseInt on them,
     * and a location counts as set only when both ids are positive.
     */
    protected  String mysheng_id="0";
    protected  String mysheng_name="";
    protected  String myshi_id="0";
    protected  String myshi_name="";
    /**
     * The cursor is only used during onCreate, where it is filled once and closed right after
     * reading.
     */
    protected AtomicReference<Cursor> c = new AtomicReference<>();
    protected LSettingItem item_location;
    /**
     * Starts false and becomes true only when the picker saves a province/city pair that differs
     * from the stored one. It is read when the up button is pressed.
     */
    protected boolean IsAreaChanged=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        thisContext=this;
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("设置");
        // Version 1 of systemdb.db. The writable connection in db is reused by the picker's
        // updates, so it must stay open until onDestroy.
        database = new DatabaseHelper(this, "systemdb.db", null, 1);
        db = database.getWritableDatabase();
        // A SELECT with no FROM always yields exactly one row, so the loop below runs once. A
        // column is null when its key has no row in usersystem.
        c.set( db.rawQuery("select (select value from usersystem where key='mysheng_id') as mysheng_id,(select value from usersystem where key='mysheng_name') as mysheng_name,(select value from usersystem where key='myshi_id') as myshi_id,(select value from usersystem where key='myshi_name') as myshi_name", null) );
        while (c.get().moveToNext()) {
            mysheng_id=c.get().getString(0);
            mysheng_name=c.get().getString(1);
            myshi_id=c.get().getString(2);
            myshi_name=c.get().getString(3);
        }
        c.get().close();
        // The application object is cast to BaseActivity. It supplies the web address, the DNS ip
        // and the two version numbers compared by the update item.
        final BaseActivity baseActivity=(BaseActivity) getApplication();
        weburl=baseActivity.getWeburl();
        hostip=baseActivity.getDnsip();


        LSettingItem item_clean=findViewById(R.id.item_clean);
        item_clean.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // Clears internal cache first, then external cache only if external storage is
                // mounted. The label is then reset to its text without a size.
                deleteDir(getApplicationContext().getCacheDir());
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    deleteDir(getApplicationContext().getExternalCacheDir());
                }
                Toast.makeText(getApplicationContext(),"清理完成！",Toast.LENGTH_SHORT).show();
                item_clean.setLeftText("清理缓存");
            }
        });
        // The size is computed once, when the screen is created. Any checked exception is rethrown
        // unchecked and stops onCreate.
        try {
            item_clean.setLeftText("清理缓存 （" + getTotalCacheSize(this)+"）");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        LSettingItem item_update=findViewById(R.id.item_update);
        item_update.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // The update screen opens only when the announced version is strictly greater than
                // the installed one. An equal or lower value just shows a toast.
                if (baseActivity.getNewversion()>baseActivity.getAppversion()) {
                    Intent intent = new Intent(thisContext, UpdateActivity.class);
                    thisContext.startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(),"目前已经是最新版本！",Toast.LENGTH_SHORT).show();
                }
            }
        });

        LSettingItem item_fav=findViewById(R.id.item_fav);
        item_fav.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // This and the next four items differ only in the "path" value. Each sets result
                // code 1 with that extra and closes the screen, so the caller receives it in its
                // result callback.
                Intent intent = new Intent(SettingActivity.this, MainHomeActivity.class);
                intent.putExtra("path", "/favlist.php");
                setResult(1, intent);
                finish();//销毁当前活动
            }
        });

        LSettingItem item_findhome=findViewById(R.id.item_findhome);
        item_findhome.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent(SettingActivity.this, MainHomeActivity.class);
                intent.putExtra("path", "/fbq.php");
                setResult(1, intent);
                finish();//销毁当前活动
            }
        });

        LSettingItem item_contactsearch=findViewById(R.id.item_contactsearch);
        item_contactsearch.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent(SettingActivity.this, MainHomeActivity.class);
                intent.putExtra("path", "/contactsearch.php");
                setResult(1, intent);
                finish();//销毁当前活动
            }
        });

        LSettingItem item_my=findViewById(R.id.item_my);
        item_my.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent(SettingActivity.this, MainHomeActivity.class);
                intent.putExtra("path", "/my.php");
                setResult(1, intent);
                finish();//销毁当前活动
            }
        });

        LSettingItem item_upvip=findViewById(R.id.item_upvip);
        item_upvip.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent(SettingActivity.this, MainHomeActivity.class);
                intent.putExtra("path", "/upvip.php");
                setResult(1, intent);
                finish();//销毁当前活动
            }
        });


        item_location=findViewById(R.id.item_location);
        // The label shows "province-city" only for a saved positive pair. Otherwise it keeps the
        // layout's default text.
        if (Integer.parseInt(mysheng_id)>0 && Integer.parseInt(myshi_id)>0) {
            item_location.setRightText(mysheng_name + "-" + myshi_name);
        }
        item_location.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // A new BasePickerView is built on every click to supply the province list and,
                // per province, its city list.
                BasePickerView basePickerView=new BasePickerView(SettingActivity.this);
                showPickerView(basePickerView.options1Items,basePickerView.options2Items);
            }
        });



    }
    /**
     * 弹出城市选择对话框
     * @param options1sheng 省份列表
     * @param options2shi 各省份对应的城市列表
     */
    public void showPickerView(final List<JsonBean> options1sheng, final ArrayList<ArrayList<JsonBean.CityBean>> options2shi) {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder( this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tmp_mysheng_id=options1sheng.size() > 0 ? options1sheng.get(options1).getId() : "";
                // Names are assigned before the id comparison. So if the same pair is picked
                // again, the in-memory names change but nothing is written.
                mysheng_name=options1sheng.size() > 0 ? options1sheng.get(options1).getName() : "";
                // With an empty city list for the chosen province, the city id becomes "" rather
                // than an index lookup.
                String tmp_myshi_id=(options2shi.size() > 0&&options2shi.get(options1).size() > 0) ? options2shi.get(options1).get(option2).getId() : "";
                myshi_name=(options2shi.size() > 0&&options2shi.get(options1).size() > 0) ? options2shi.get(options1).get(option2).getName() : "";
                // Saves only when at least one id differs. Each key gets its own UPDATE, so a key
                // with no existing row in usersystem stays absent.
                if (!tmp_mysheng_id.equals(mysheng_id) || !tmp_myshi_id.equals(myshi_id)){
                    mysheng_id=tmp_mysheng_id;
                    myshi_id=tmp_myshi_id;
                    //同时更新到本地数据库与当前的APP操作环境
                    IsAreaChanged=true;
                    db.execSQL("update usersystem set value=? where key='mysheng_id'", new Object[]{mysheng_id});
                    db.execSQL("update usersystem set value=? where key='mysheng_name'", new Object[]{mysheng_name});
                    db.execSQL("update usersystem set value=? where key='myshi_id'", new Object[]{myshi_id});
                    db.execSQL("update usersystem set value=? where key='myshi_name'", new Object[]{myshi_name});
                    //更新设置项上显示的城市
                    if (Integer.parseInt(mysheng_id)>0 && Integer.parseInt(myshi_id)>0) {
                        // The label refreshes immediately, so the screen matches what was just
                        // written to the table.
                        item_location.setRightText(mysheng_name + "-" + myshi_name);
                    }
                }
            }
        })
                .setTitleText("设置我的城市")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        // A two-level picker, where the second list is indexed by the first list's selected
        // position.
        pvOptions.setPicker(options1sheng, options2shi);//二级选择器
        pvOptions.show();
        // Restores the saved choice as the initial selection. For example, if the saved province
        // id matches the entry at index 3, the picker opens on province 3 and then on the matching
        // city within options2shi[3]. If an id is not found, its index stays 0, and with duplicate
        // ids the last match wins.
        if (Integer.parseInt(mysheng_id)>0 && Integer.parseInt(myshi_id)>0) {
            int nowsheng_idx=0;
            int nowshi_idx=0;
            for(int i=0;i<options1sheng.size();i++){
                if (options1sheng.get(i).getId().equals(mysheng_id)){
                    nowsheng_idx=i;
                }
            }
            for(int i=0;i<options2shi.get(nowsheng_idx).size();i++){
                if (options2shi.get(nowsheng_idx).get(i).getId().equals(myshi_id)){
                    nowshi_idx=i;
                }
            }
            pvOptions.setSelectOptions(nowsheng_idx,nowshi_idx);
        }
    }

    /**
     * Deletes depth-first: children first, then the directory itself, so the cache directory
     * passed in is removed too. It stops and returns false at the first child that cannot be
     * deleted. A plain file is simply deleted.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Recursively adds file lengths in bytes. If listFiles returns null for an unreadable path,
     * the resulting exception is caught and printed, and the sum gathered so far is returned.
     */
    public  long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * The argument is a byte count, as getTotalCacheSize passes it. For example, 3,670,016 bytes
     * gives kiloByte 3584, so the result is "3.512M". The part after the dot is the leftover count
     * of 1024-byte units (0 to 1023), not a decimal fraction.
     */
    public static String getFormatSize(long sizeBytes) {
        long kiloByte = sizeBytes / 1024;
        return Long.toString(kiloByte / 1024)+"."+Long.toString(kiloByte % 1024)+"M";
    }

    /**
     * Adds the internal cache size, plus the external cache when storage is mounted, and formats
     * the byte total with getFormatSize.
     */
    public  String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    @Override
    protected void onDestroy() {
        // Closing the helper also closes the db connection obtained from it in onCreate.
        database.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Only the action-bar home button is handled here. With a changed area it returns result
        // code 1 and path "op_setmyarea". Otherwise it finishes without setting a result, and the
        // system back key is not routed through this method.
        if (itemId == android.R.id.home) {
            if (IsAreaChanged) {
                Intent intent = new Intent(this, MainHomeActivity.class);
                intent.putExtra("path", "op_setmyarea");
                setResult(1, intent);
                finish();//销毁当前活动
            } else {
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
