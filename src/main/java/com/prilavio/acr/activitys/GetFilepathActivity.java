/*
 * Lets the user choose the folder where recordings are stored. It starts on an entry screen
 * (phone_sd) with a phone entry and an SD card entry, and the SD entry is shown only when a card
 * path is found. Choosing an entry lists that root's subdirectories, and tapping a row descends
 * into it. currentpath and the header text track the listed folder and are both cleared on the
 * entry screen. The back key climbs one level, or returns to the entry screen from a root, and the
 * right header button saves the header path through AppPreferences.setFilesDirectory. When started
 * with the "isWeb" extra, the activity sets result code 120 before it finishes through the back
 * arrow, a save, or the back key on the entry screen.
 */
package com.prilavio.acr.activitys;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavio.acr.R;
import com.prilavio.acr.adapter.FileListViewAdapter;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.QuerySpace;
import com.prilavio.acr.utis.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 录音文件设置类寻找路径activity
 */

public class GetFilepathActivity extends NormalBaseActivity implements View.OnClickListener {
    /**
     * Shows the path of the listed folder. It is also the value the right header button saves, so
     * it must stay in step with currentpath.
     */
    private TextView getfilepath_lv_text;
    private ListView lv_filebrower;
    /**
     * Holds the result of the last listFiles call.
     */
    private File[] files;
    /**
     * Absolute path of the folder being listed, or null while the entry screen is shown. onKeyDown
     * compares it against the three roots to decide between climbing up and returning to the entry
     * screen.
     */
    private String currentpath;
    private FileListViewAdapter simple;
    // 默认判断是不是web点击的，如果是点击的web入口，点击完成后，就不执行finish了，结果setresult后再finish
    private boolean isWeb = false;
    boolean isphone = false;

    /**
     * phone_sd is the entry screen container, and sd is the SD card entry inside it, whose
     * visibility updateSdEntry sets.
     */
    private LinearLayout sd, phone_sd;
    private ImageView header_left_wenjian;

    private void findViewId() {
        // The font is loaded from the asset on each call, and this method runs only once, from
        // onCreate.
        Typeface mTypeReg = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        getfilepath_lv_text = (TextView) findViewById(R.id.getfilepath_lv_text);
        TextView phone_name = (TextView) findViewById(R.id.phone_name);
        TextView sd_name = (TextView) findViewById(R.id.sd_name);

        getfilepath_lv_text.setTypeface(mTypeReg);
        phone_name.setTypeface(mTypeReg);
        sd_name.setTypeface(mTypeReg);

        lv_filebrower = (ListView) findViewById(R.id.lv_filebrower);
        LinearLayout phone = (LinearLayout) findViewById(R.id.phone);
        phone_sd = (LinearLayout) findViewById(R.id.phone_sd);
        sd = (LinearLayout) findViewById(R.id.sd);

        ImageView right = (ImageView) findViewById(R.id.header_right_menu);
        header_left_wenjian = (ImageView) findViewById(R.id.header_left_wenjian);
        phone.setOnClickListener(this);
        sd.setOnClickListener(this);
        header_left_wenjian.setOnClickListener(this);
        right.setOnClickListener(this);

        // The child path is built from currentpath plus the row's file_name text. A child that
        // can't be listed leaves the screen unchanged, because init returns silently when
        // listFiles gives null.
        lv_filebrower.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.file_name);
                String name = tv.getText().toString();
                try {
                    File dir = new File(currentpath + "/" + name);
                    init(dir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (Utils.isArabic(getApplicationContext())) {
            header_left_wenjian.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        }
    }

    /**
     * API 19 asks for the first card path and every other version asks for the second. A null path
     * hides the SD entry. The back key calls this again so the entry reflects a card inserted or
     * removed meanwhile.
     */
    private void updateSdEntry() {
        if (android.os.Build.VERSION.SDK_INT == 19) {

            String tFCardPath1 = QuerySpace.getQuerySpace(getApplicationContext()).getTFCardPath1();
            if (tFCardPath1 == null) {
                sd.setVisibility(View.GONE);
            } else {
                Log.e("wbb", "getTFCardPath1: " + tFCardPath1);
                sd.setVisibility(View.VISIBLE);
            }

        } else {
            String tFCardPath2 = QuerySpace.getQuerySpace(getApplicationContext()).getTFCardPath2();
            if (tFCardPath2 == null) {
                sd.setVisibility(View.GONE);
            } else {
                Log.e("wbb", "getTFCardPath2: " + tFCardPath2);
                sd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lists the subdirectories of dir and skips plain files. Nothing happens unless external
     * storage is MEDIA_MOUNTED. If listFiles returns null (dir is not a directory or cannot be
     * read), currentpath and the list keep their old values without any message.
     */
    public void init(File dir) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            files = dir.listFiles();
            if (files == null || files.equals(null)) {

            } else {
                currentpath = dir.getPath();

                getfilepath_lv_text.setText(dir.getPath());
                ArrayList<File> temps = new ArrayList<File>();
                for (int i = 0; i < files.length; i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // Keeps every entry that is not a plain file, so only folders can be tapped
                    // and descended into.
                    if (!files[i].isFile()) {
                        temps.add(files[i]);
                    }
                }
                // File.compareTo orders by path string, and on Android that order is
                // case-sensitive, so "Zoo" sorts before "apps".
                Collections.sort(temps);
                // A new adapter is built for each listing, which replaces the previous rows
                // entirely.
                simple = new FileListViewAdapter(this, temps);
                lv_filebrower.setAdapter(simple);
            }
        } else {
            System.out.println("该文件为空");
        }
    }

    /**
     * Same as init, but used for the roots. A root that can't be listed shows a toast instead of
     * failing silently, and the entry screen is hidden by the caller either way.
     */
    public void initsd(String path) {

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // No path (the card went away) is treated like a card that cannot be listed.
            File dir = path == null ? null : new File(path);

            files = dir == null ? null : dir.listFiles();
            if (files == null || files.equals(null)) {
                Toast.makeText(this, "Please check the SD card is inserted or damaged", Toast.LENGTH_SHORT).show();
            } else {
                currentpath = dir.getPath();

                getfilepath_lv_text.setText(dir.getPath());
                ArrayList<File> temps = new ArrayList<File>();
                for (int i = 0; i < files.length; i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    if (!files[i].isFile()) {
                        temps.add(files[i]);
                    }
                }
                Collections.sort(temps);
                simple = new FileListViewAdapter(this, temps);
                lv_filebrower.setAdapter(simple);
            }
        } else {
            System.out.println("该文件为空");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.header_left_wenjian:
                // In web mode, result 120 tells the caller the user left without saving through
                // this button.
                if (isWeb) {
                    Log.e("wbb", "120daole isWeb");
                    setResult(120, new Intent());
                    finish();
                } else {
                    GetFilepathActivity.this.finish();
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }

                break;
            case R.id.header_right_menu:
                // The chosen folder is whatever path the header text shows, stored with a trailing
                // separator as the default is. "/" is refused, and so is the empty text left by the
                // back key's reset.
                String opath = getfilepath_lv_text.getText().toString();
                if ("/".equals(opath) || "".equals(opath)) {
                    Toast.makeText(getApplicationContext(), "The path error", Toast.LENGTH_SHORT).show();
                } else {
                    AppPreferences.setFilesDirectory(opath + "/");
                    if (isWeb) {
                        setResult(120, new Intent());
                    }
                    GetFilepathActivity.this.finish();
                }

                break;
            case R.id.phone:
                // If the external storage path contains neither "/emulated/0" nor "sdcard0", the
                // fixed path "/storage/emulated/0" is listed instead. onKeyDown checks both the
                // external storage path and that fixed path as roots.
                String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (!absolutePath.contains("/emulated/0") && !absolutePath.contains("sdcard0")) {
                    initsd("/storage/emulated/0");
                } else {
                    Log.e("wbb", absolutePath);
                    initsd(Environment.getExternalStorageDirectory().getAbsolutePath());
                }
                getfilepath_lv_text.setVisibility(View.VISIBLE);
                phone_sd.setVisibility(View.GONE);
                lv_filebrower.setVisibility(View.VISIBLE);
                break;
            case R.id.sd:
                // Always uses the second card path, whichever one updateSdEntry checked.
                initsd(QuerySpace.getQuerySpace(getApplicationContext()).getTFCardPath2());
                phone_sd.setVisibility(View.GONE);
                lv_filebrower.setVisibility(View.VISIBLE);
                getfilepath_lv_text.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_brower_app);
        if(Utils.isArabic(getApplicationContext())&&Build.VERSION.SDK_INT>=17){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        findViewId();
        updateSdEntry();
        // Read after the listeners are attached, but they can fire only after onCreate returns, so
        // isWeb is set before any click is handled.
        isWeb = getIntent().getBooleanExtra("isWeb", false);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Set only when the listed folder is below a root. The climb itself happens after the key
        // checks.
        boolean goUp = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Each of the three root checks clears currentpath and the header text, so a later
            // save is refused and the next back press leaves the activity.
            if (currentpath != null && currentpath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                updateSdEntry();
                phone_sd.setVisibility(View.VISIBLE);
                lv_filebrower.setVisibility(View.GONE);
                getfilepath_lv_text.setVisibility(View.GONE);
                getfilepath_lv_text.setText("");
                currentpath = null;
                return true;
            } else if (currentpath != null && currentpath.equals("/storage/emulated/0")) {
                updateSdEntry();
                lv_filebrower.setVisibility(View.GONE);
                getfilepath_lv_text.setVisibility(View.GONE);
                getfilepath_lv_text.setText("");
                phone_sd.setVisibility(View.VISIBLE);
                currentpath = null;
                return true;
            } else if (currentpath != null && currentpath.equals(QuerySpace.getQuerySpace(getApplicationContext()).getTFCardPath2())) {
                updateSdEntry();
                lv_filebrower.setVisibility(View.GONE);
                getfilepath_lv_text.setVisibility(View.GONE);
                getfilepath_lv_text.setText("");
                phone_sd.setVisibility(View.VISIBLE);
                currentpath = null;
                return true;
            } else if (currentpath != null) {
                goUp = true;
            } else {
                // This branch runs only on the entry screen. In web mode it sets result 120 and
                // finishes.
                if (isWeb) {
                    setResult(120, new Intent());
                    GetFilepathActivity.this.finish();
                } else {
                    finish();
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    return super.onKeyDown(keyCode, event);
                }

            }


        }

        if (goUp) {
            // go up to the parent directory by cutting off the last path segment
            String lastSegment = "";
            if (currentpath != null) {
                String[] segments = currentpath.split("/");
                if (segments.length > 0) {
                    lastSegment = segments[segments.length - 1];
                }
            }
            // Cuts at the last occurrence of the final segment. For example,
            // "/storage/emulated/0/Music" yields "/storage/emulated/0/", and new File drops the
            // trailing slash, so the next back press matches the "/storage/emulated/0" root.
            String parentPath = currentpath.substring(0, currentpath.lastIndexOf(lastSegment));
            // An empty parent leaves the listing unchanged, but the key is still consumed.
            if (parentPath != null && !parentPath.equals("")) {
                init(new File(parentPath));
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
