/*
 * Lists the device's contact phone numbers, read from the contacts provider sorted by the primary
 * sort key. The user can select some or all of them and save the selection into the list type
 * passed in "customType". The query runs through an AsyncQueryHandler whose callback fills the
 * adapter. Select-all and save run as static AsyncTasks that hold the activity only through a
 * WeakReference, so each step checks that it is still there. Saving writes each selected record to
 * CustomRecordDb and closes the screen, and CustomActivity reloads its list on resume.
 */
package com.prilavio.acr.activitys;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavio.acr.R;
import com.prilavio.acr.adapter.AddCustomAdapter;
import com.prilavio.acr.dbutil.CustomRecordDb;
import com.prilavio.acr.model.CustomRecord;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 自定义录音添加界面
 */
public class CustomAddActivity extends BaseActivity implements View.OnClickListener {

    // 选择的数目
    private TextView mCustomAddSelectCount;
    //关闭
    private ImageView mCustomAddSelectClose;
    //全选和添加
    private ImageView mCustomAddSelectAll, mCustomAddSelectAdd;
    //通讯录列表
    private RecyclerView mCustomAddRl;
    //适配器
    private AddCustomAdapter customAdapter;
    //空view
    private LinearLayout mCustomAddEmptyLl;
    // tag是0为白名单,1为黑名单
    private int type;
    //字体
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_add);
        if (Utils.isArabic(getApplicationContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // A missing extra defaults to 0, the same default CustomActivity uses, so both screens
        // agree on the list.
        type = getIntent().getIntExtra("customType", 0);
        initView();
        initData();
        initEvent();
    }

    /**
     * Looks up views and sets the typeface; initData and initEvent depend on the fields set here.
     */
    private void initView() {
        typeface = TypeUtils.getRegular();
        mCustomAddSelectClose = findViewById(R.id.custom_add_select_close);
        mCustomAddSelectCount = findViewById(R.id.custom_add_select_count);
        mCustomAddSelectAll = findViewById(R.id.custom_add_select_all);
        mCustomAddSelectAdd = findViewById(R.id.custom_add_select_add);
        mCustomAddRl = findViewById(R.id.custom_add_rl);
        mCustomAddEmptyLl = findViewById(R.id.custom_add_empty_ll);
        mCustomAddSelectCount.setTypeface(typeface);
    }

    /**
     * The adapter is attached empty before the query starts, so the callback has an adapter to
     * fill.
     */
    private void initData() {

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        mCustomAddRl.setLayoutManager(linearLayoutManager1);
        customAdapter = new AddCustomAdapter(this, new ArrayList<CustomRecord>());
        mCustomAddRl.setAdapter(customAdapter);
        //加载通讯录数据
        loadData();
    }

    private void initEvent() {
        mCustomAddSelectClose.setOnClickListener(this);
        mCustomAddSelectAll.setOnClickListener(this);
        mCustomAddSelectAdd.setOnClickListener(this);
    }

    //加载数据
    private void loadData() {
        String mContactsProjection[] = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID
        };

        // The phone data URI yields one row per number, so a contact with two numbers appears
        // twice.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        QueryContactsHandler queryContactsHandler = new QueryContactsHandler(getContentResolver());
        String order = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;
        // Token 0, a null cookie and no selection arguments return every phone row; the result
        // arrives in onQueryComplete.
        queryContactsHandler.startQuery(0, null, uri, mContactsProjection, null, null, order);
    }

    /**
     * 继承AsyncQueryHandler异步查询类，创建一个内部子类。
     */
    private class QueryContactsHandler extends AsyncQueryHandler {

        public QueryContactsHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            if (cursor != null) {
                try {
                    // An empty cursor leaves the adapter empty.
                    if (cursor.getCount() > 0) {
                        //游标指针移动到第一条数据
                        cursor.moveToFirst();
                        // 读取通讯录的姓名和电话号码
                        final ArrayList<CustomRecord> list = new ArrayList<>();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            // Moves to each index before reading, so every row is read once in
                            // sort order.
                            cursor.moveToPosition(i);
                            String phoneNumber = cursor.getString(cursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String displayName = cursor.getString(cursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            int contactId = cursor.getInt(cursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            CustomRecord customRecord = new CustomRecord();
                            customRecord.setName(displayName);
                            // The contact id is kept as text by concatenation, so 42 becomes "42".
                            customRecord.setContactId(contactId + "");
                            customRecord.setPhone(phoneNumber);
                            list.add(customRecord);
                        }
                        if (list.size() > 0) {
                            customAdapter.addDataList(list, true);
                            customAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // Any read failure is only logged, and rows read so far are not added.
                    e.printStackTrace();
                }
            }
            // The cursor is closed whether the read succeeded or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    @SuppressLint("PrivateResource")
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.custom_add_select_close:
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            //全选和不全选
            case R.id.custom_add_select_all:
                selectsAll();
                break;
            //添加
            case R.id.custom_add_select_add:
                addSelectsAll();
                break;
            default:
                break;
        }
    }

    //添加到列表中
    static class AddSelectsAsyncTask extends AsyncTask<String, Void, String> {
        private WeakReference<CustomAddActivity> weakReference;

        AddSelectsAsyncTask(CustomAddActivity addCustomActivity) {
            weakReference = new WeakReference<>(addCustomActivity);
        }

        @Override
        protected String doInBackground(String... params) {
            String status = null;
            CustomAddActivity customAddActivity = weakReference.get();
            // Nothing is written when the activity is gone or nothing is selected, and the status
            // then stays null.
            if (customAddActivity != null && customAddActivity.customAdapter.getSelectList() != null && customAddActivity.customAdapter.getSelectList().size() > 0) {
                for (int i = 0; i < customAddActivity.customAdapter.getSelectList().size(); i++) {
                    CustomRecord customRecord = customAddActivity.customAdapter.getSelectList().get(i);
                    if (customRecord != null && customRecord.isSelect()) {
                        // Each record takes the activity's list type, so it is saved into the list
                        // that opened this screen.
                        customRecord.setType(customAddActivity.type);
                        //首先将手机号码格式化一下
                        customRecord.setPhone(customRecord.getPhone().
                                replace(" ", ""));
                        // The return of addPhoneNumber is not checked here.
                        CustomRecordDb.get().addPhoneNumber(customRecord);
                    }
                }
                // Set whenever the selection was not empty, whatever each write returned.
                status = "addsuccess";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            CustomAddActivity customAddActivity = weakReference.get();
            if (customAddActivity != null) {
                // On success it shows the toast and finishes. A null status keeps the screen open
                // with no message.
                if ("addsuccess".equals(s)) {
                    Toast.makeText(customAddActivity, customAddActivity.getString(R.string.custom_addnumber_success), Toast.LENGTH_SHORT).show();
                    customAddActivity.finish();
                    customAddActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
            }

        }
    }

    //添加到列表中
    private void addSelectsAll() {
        AddSelectsAsyncTask selectsAsyncTask = new AddSelectsAsyncTask(CustomAddActivity.this);
        selectsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    //全选
    private void selectsAll() {
        SelectAllTask selectAllTask = new SelectAllTask(CustomAddActivity.this);
        selectAllTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Toggles all or none, like CustomActivity. With 10 contacts and 4 selected, 4 < 10 selects
     * all 10; pressing again clears them.
     */
    static class SelectAllTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<CustomAddActivity> weakReference;

        SelectAllTask(CustomAddActivity addCustomActivity) {
            weakReference = new WeakReference<>(addCustomActivity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            CustomAddActivity customAddActivity = weakReference.get();
            if (customAddActivity != null) {
                ArrayList<CustomRecord> customRecords = customAddActivity.customAdapter.getAdapterData();
                ArrayList<CustomRecord> selects = customAddActivity.customAdapter.getSelectList();
                if (customRecords != null && customRecords.size() > 0 && selects != null) {
                    if (selects.size() >= customRecords.size()) {
                        //全不选了
                        for (int i = 0; i < customRecords.size(); i++) {
                            CustomRecord customRecord = customRecords.get(i);
                            customRecord.setSelect(false);
                        }
                        selects.clear();
                    } else {
                        //全选
                        selects.clear();
                        for (int i = 0; i < customRecords.size(); i++) {
                            CustomRecord customRecord = customRecords.get(i);
                            customRecord.setSelect(true);
                            selects.add(customRecord);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            CustomAddActivity customAddActivity = weakReference.get();
            if (customAddActivity != null) {
                customAddActivity.customAdapter.notifyDataSetChanged();
                // The redraw and the counter refresh run only if the activity still exists.
                customAddActivity.selectCount();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //显示选择的数目
    public void selectCount() {
        // Shows "selected/total", such as "3/10". With no contacts the text is left unchanged.
        if (customAdapter.getAdapterData() != null && customAdapter.getAdapterData().size() > 0 && customAdapter.getSelectList() != null) {
            mCustomAddSelectCount.setText(customAdapter.getSelectList().size() + "/" + customAdapter.getAdapterData().size());
        }
    }

}
