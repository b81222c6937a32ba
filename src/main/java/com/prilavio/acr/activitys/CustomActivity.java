/*
 * Shows the saved numbers of one list kind, chosen by the "customType" extra, and lets the user
 * add a number by hand, open the contacts picker, or multi-select entries to delete them. Reads,
 * inserts and deletes against CustomRecordDb run off the main thread, and the adapter and views
 * are touched again only on the main thread, through runOnUiThread or onPostExecute. The adapter's
 * data list and selection list are the shared state every path reads and edits. The code keeps
 * each record's select flag in step with its membership in the selection list. Leaving
 * multi-select mode through showLongBarLayout clears both the flags and the list.
 */
package com.prilavio.acr.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavio.acr.R;
import com.prilavio.acr.adapter.CustomAdapter;
import com.prilavio.acr.dbutil.CustomRecordDb;
import com.prilavio.acr.model.CustomRecord;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.Utils;
import com.github.florent37.viewanimator.ViewAnimator;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;

/**
 * 自定义录音列表
 */
public class CustomActivity extends BaseActivity implements View.OnClickListener {
    // 根基布局
    private LinearLayout mMainBarLl;
    //返回按键
    private ImageView mCustonMenu;
    //标题
    private TextView mCustonTitle;
    //自定义录音列表
    private RecyclerView mCustomRl;
    // 悬浮按键
    private FloatingActionMenu mCustomFbMenu;
    //手动输入
    private FloatingActionButton mFabEnterNumber;
    //从联系人中添加
    private FloatingActionButton mFabFromContacts;
    //从录音中添加
    private FloatingActionButton mFabRecordHis;
    // tag是0为白名单,1为黑名单
    public int type = 0;
    //适配器
    private CustomAdapter customAdapter;
    // 长按删除布局
    private LinearLayout mCustomSelectLl;
    // 选择的删除数目
    private TextView mCustomSelectCount;
    //长按关闭
    private ImageView mCustomSelectClose;
    //全选和删除
    private ImageView mCustomSelectAll, mCustomSelectDelete;
    //是否是多选模式
    public boolean isLongSelect = false;
    //空view
    private LinearLayout mCustomEmptyLl;
    //空view左边字
    private TextView mCustomEmptyTextLeft;
    //字体
    private Typeface typeface;

    /**
     * The order matters: type is read before initData, which picks the title and empty text from
     * it, and initEvent runs after initView, because the listeners attach to the views found
     * there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so right-to-left layout is
        // forced only for an Arabic locale on those versions.
        if (Utils.isArabic(getApplicationContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // A missing extra defaults to 0, so the screen then opens as the white list named in the
        // field comment.
        type = getIntent().getIntExtra("customType", 0);
        initView();
        initData();
        initEvent();
    }

    /**
     * Only looks up views and sets typefaces; initData and initEvent use these fields, so this
     * must run first.
     */
    private void initView() {
        typeface = TypeUtils.getRegular();
        mCustomSelectLl = findViewById(R.id.custom_select_ll);
        mCustomSelectClose = findViewById(R.id.custom_select_close);
        mCustomSelectCount = findViewById(R.id.custom_select_count);
        mCustomSelectAll = findViewById(R.id.custom_select_all);
        mCustomSelectDelete = findViewById(R.id.custom_select_delete);
        mMainBarLl = findViewById(R.id.main_bar_ll);
        mCustonMenu = findViewById(R.id.custon_menu);

        // Unlike the layout direction above, this icon swap has no API level check, so it applies
        // on every version in an Arabic locale.
        if (Utils.isArabic(getApplicationContext())) {
            mCustonMenu.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        }
        mCustonTitle = findViewById(R.id.custon_title);
        mCustomRl = findViewById(R.id.custom_rl);
        mCustomEmptyLl = findViewById(R.id.custom_empty_ll);
        mCustomEmptyTextLeft = findViewById(R.id.custom_empty_text_left);
        mCustomFbMenu = findViewById(R.id.custom_fb_menu);
        mFabEnterNumber = findViewById(R.id.fab_enter_number);
        mFabFromContacts = findViewById(R.id.fab_from_contacts);
        mFabRecordHis = findViewById(R.id.fab_record_his);

        mCustonTitle.setTypeface(typeface, Typeface.BOLD);
        mCustomSelectCount.setTypeface(typeface);
        mCustomEmptyTextLeft.setTypeface(typeface);

    }

    /**
     * The adapter starts with an empty list; the real rows arrive later from loadData in onResume.
     * Type 0 gets the auto record list title and text, and any other value gets the blacklist
     * ones.
     */
    private void initData() {
        // A tap outside the open floating menu closes it.
        mCustomFbMenu.setClosedOnTouchOutside(true);
        mCustomFbMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(this, R.anim.show_from_bottom));
        mCustomFbMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(this, R.anim.hide_to_bottom));

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        mCustomRl.setLayoutManager(linearLayoutManager1);
        mCustomRl.setItemAnimator(new DefaultItemAnimator());
        customAdapter = new CustomAdapter(this, new ArrayList<CustomRecord>());
        mCustomRl.setAdapter(customAdapter);
        if (type == 0) {
            mCustonTitle.setText(getString(R.string.Edit_auto_record_list));
            mCustomEmptyTextLeft.setText(getString(R.string.diy_empty_text_left_white));
        } else {
            mCustonTitle.setText(getString(R.string.setting_blacklist_title));
            mCustomEmptyTextLeft.setText(getString(R.string.diy_empty_text_left_black));
        }
    }

    private void initEvent() {
        mCustonMenu.setOnClickListener(this);
        mFabEnterNumber.setOnClickListener(this);
        mFabFromContacts.setOnClickListener(this);
        mCustomSelectClose.setOnClickListener(this);
        mCustomSelectAll.setOnClickListener(this);
        mCustomSelectDelete.setOnClickListener(this);
    }

    //加载数据
    private void loadData() {
        // Runs on every onResume, so rows saved in CustomAddActivity appear on return. The query
        // runs on a plain thread, and the adapter and views are changed only inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //查询所有手动添加的数据
                final ArrayList<CustomRecord> list = (ArrayList<CustomRecord>) CustomRecordDb.
                        get().seleteAllData(type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result shows the empty view and hides the list;
                        // otherwise the list is shown and the empty view hidden.
                        if (list != null && list.size() > 0) {
                            customAdapter.addDataList(list, true);
                            customAdapter.notifyDataSetChanged();
                            mCustomEmptyLl.setVisibility(View.GONE);
                            mCustomRl.setVisibility(View.VISIBLE);
                        } else {
                            mCustomEmptyLl.setVisibility(View.VISIBLE);
                            mCustomRl.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    //清楚所有选中数据
    private void clearSelectData() {
        // Unflags every record and empties the selection list on a pool thread, then redraws on
        // the main thread. The guard skips the work when there is no data or no selection list,
        // but the redraw still runs.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (customAdapter.getAdapterData() != null && customAdapter.getAdapterData().size() > 0 && customAdapter.getSelectList() != null) {
                    for (CustomRecord customRecord : customAdapter.getAdapterData()) {
                        customRecord.setSelect(false);
                    }
                    customAdapter.getSelectList().clear();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                customAdapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids with no case fall to default and do nothing.
        switch (v.getId()) {
            //手动输入号码
            case R.id.fab_enter_number:
                //手动添加一条数据
                addNumber();
                // toggle(true) closes the menu with its animation once the dialog has been
                // started.
                if (mCustomFbMenu.isOpened()) {
                    mCustomFbMenu.toggle(true);
                }
                break;
            //点击御管联系人选择
            case R.id.fab_from_contacts:
                // Passes the same type on, so contacts picked there are saved into this same list.
                Intent intent = new Intent(CustomActivity.this, CustomAddActivity.class);
                intent.putExtra("customType", type);
                startActivity(intent);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                if (mCustomFbMenu.isOpened()) {
                    mCustomFbMenu.toggle(true);
                }
                break;
            //返回
            case R.id.custon_menu:
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            //关闭长按选择删除
            case R.id.custom_select_close:
                // Closing the selection bar goes through showLongBarLayout, which also clears
                // every selection.
                showLongBarLayout();
                break;
            //全选和不全选
            case R.id.custom_select_all:
                selectsAll();
                break;
            //全部删除
            case R.id.custom_select_delete:
                addDelectsAll();
                break;
            default:
                break;
        }
    }

    //全选
    private void selectsAll() {
        // Toggles between all and none. With 5 records and 3 selected, 3 < 5 selects all 5;
        // pressing again gives 5 >= 5 and clears them all. The list is cleared before refilling so
        // no record is added twice.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<CustomRecord> customRecords = customAdapter.getAdapterData();
                ArrayList<CustomRecord> selects = customAdapter.getSelectList();
                if (customRecords != null && customRecords.size() > 0 && selects != null) {
                    if (selects.size() >= customRecords.size()) {
                        //全不选了
                        for (CustomRecord customRecord : customRecords) {
                            customRecord.setSelect(false);
                        }
                        selects.clear();
                    } else {
                        //全选
                        selects.clear();
                        for (CustomRecord customRecord : customRecords) {
                            customRecord.setSelect(true);
                            selects.add(customRecord);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                customAdapter.notifyDataSetChanged();
                // The counter is updated only after the flags and list have changed, so it shows
                // the new count.
                selectCount();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    //全部删除
    private void addDelectsAll() {
        // Returns null when nothing is selected, so onPostExecute then does nothing and no toast
        // appears. Otherwise it returns "success" after the delete loop.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String status = null;
                if (customAdapter.getSelectList() != null && customAdapter.getSelectList().size() > 0) {
                    for (CustomRecord customRecord : customAdapter.getSelectList()) {
                        // Only records still flagged as selected are deleted. The database row is
                        // removed by phone number here; the list drops the record on the main
                        // thread, together with its redraw.
                        if (customRecord.isSelect()) {
                            CustomRecordDb.get().deleteData(customRecord.getPhone());
                        }
                    }
                    status = "success";
                }
                return status;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if ("success".equals(s)) {
                    // ArrayList.remove(Object) drops the first equal record from the shown data.
                    // The selection list is cleared only after this loop, because the loop
                    // iterates over it.
                    for (CustomRecord customRecord : customAdapter.getSelectList()) {
                        if (customRecord.isSelect() && customAdapter.getAdapterData() != null) {
                            customAdapter.getAdapterData().remove(customRecord);
                        }
                    }
                    customAdapter.notifyDataSetChanged();
                    customAdapter.getSelectList().clear();
                    // If every row was deleted, for example 2 of 2, the data is empty and
                    // selectCount leaves selection mode and shows the empty view.
                    selectCount();
                    Toast.makeText(CustomActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    //手动添加号码
    private void addNumber() {
        // The dialog layout is inflated with no parent, since AlertDialog hosts it through
        // setView.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_custom_number, null);
        final EditText mDialogCustomName = view.findViewById(R.id.dialog_custom_name);
        final EditText mDialogCustomNumber = view.findViewById(R.id.dialog_custom_number);
        mDialogCustomName.setTypeface(typeface);
        mDialogCustomNumber.setTypeface(typeface);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Add);
        builder.setView(view);
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.Submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes at once, and the insert runs on its own thread.
                dialog.dismiss();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //首先将手机号码格式化一下
                        final CustomRecord customRecord = new CustomRecord();
                        // Spaces are stripped before saving, so "555 0100" is stored as "5550100".
                        customRecord.setPhone(mDialogCustomNumber.getText().toString().
                                replace(" ", ""));
                        customRecord.setName(mDialogCustomName.getText().toString());
                        customRecord.setType(type);

                        // The list changes only when addPhoneNumber reports true; on false no row
                        // and no toast appear.
                        boolean isSuccess = CustomRecordDb.get().addPhoneNumber(customRecord);
                        if (isSuccess) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (customAdapter != null) {
                                        // The record goes in at position 0. The range change over
                                        // the whole list makes every row rebind to its shifted
                                        // position.
                                        customAdapter.addDataTop(customRecord, false);
                                        customAdapter.notifyItemInserted(0);
                                        if (customAdapter.getAdapterData() != null) {
                                            customAdapter.notifyItemRangeChanged(0, customAdapter.getAdapterData().size());
                                            // The first entry added to an empty list swaps the
                                            // empty view for the list.
                                            if (mCustomRl.getVisibility() == View.GONE) {
                                                mCustomRl.setVisibility(View.VISIBLE);
                                                mCustomEmptyLl.setVisibility(View.GONE);
                                            }
                                        }
                                        Toast.makeText(CustomActivity.this, getString(R.string.custom_addnumber_success), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        builder.create().show();
    }


    @Override
    public void onBackPressed() {
        // In multi-select mode, back only leaves selection mode and the screen stays open.
        if (isLongSelect) {
            showLongBarLayout();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not in onCreate, refreshes the list each time the screen returns to the
        // front.
        loadData();
    }

    //显示选择的数目
    public void selectCount() {
        // Shows "selected/total", for example 2 of 7 as "2/7". With no data left, it falls back to
        // leaving selection mode and showing the empty view.
        if (customAdapter.getAdapterData() != null && customAdapter.getAdapterData().size() > 0 && customAdapter.getSelectList() != null) {
            mCustomSelectCount.setText(customAdapter.getSelectList().size() + "/" + customAdapter.getAdapterData().size());
        } else {
            showLongBarLayout();
            mCustomEmptyLl.setVisibility(View.VISIBLE);
            mCustomRl.setVisibility(View.GONE);
        }
    }

    //显示主界面动画
    public void showLongBarLayout() {
        // Crossfades over 300 ms: the selection bar fades out and the main bar fades in.
        // Visibility is switched only when the animation stops.
        ViewAnimator.animate(mCustomSelectLl).alpha(1.0F, 0.0F)
                .andAnimate(mMainBarLl).alpha(0.0F, 1.0F).decelerate()
                .duration(300L).onStop(new com.github.florent37.viewanimator.AnimationListener.Stop() {
            @Override
            public void onStop() {
                mCustomSelectLl.setVisibility(View.GONE);
                mMainBarLl.setVisibility(View.VISIBLE);
            }
        }).start();
        // The flag is cleared at once, before the animation ends, so a back press during the fade
        // already closes the screen.
        isLongSelect = false;
        //清楚选择状态
        clearSelectData();
    }

    //显示删除按键动画
    public void showLongSelectLayout() {
        // The reverse crossfade: the selection bar fades in and the main bar fades out, with
        // visibility switched when the animation stops.
        ViewAnimator.animate(mCustomSelectLl).alpha(0.0F, 1.0F)
                .andAnimate(mMainBarLl).alpha(1.0F, 0.0F).decelerate()
                .duration(300L).onStop(new com.github.florent37.viewanimator.AnimationListener.Stop() {
            @Override
            public void onStop() {
                mCustomSelectLl.setVisibility(View.VISIBLE);
                mMainBarLl.setVisibility(View.GONE);
            }
        }).start();
    }
}
