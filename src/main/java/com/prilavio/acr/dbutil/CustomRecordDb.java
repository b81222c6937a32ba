/*
 * Keeps one SQLite database of CustomRecord rows that are looked up by phone number, reached
 * through the single instance that get() creates on first use. Callers add a number or change its
 * type, delete a number, check whether its first row has type 0, or list every row of one type.
 * The query methods catch DbException, print it and then return false or null, or do nothing. When
 * the schema version changes, the upgrade listener copies every row out, drops the table and saves
 * the rows back, all inside one transaction.
 */
package com.prilavio.acr.dbutil;

import com.prilavio.acr.model.CustomRecord;
import com.prilavio.acr.utis.LogE;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;
import org.xutils.db.table.TableEntity;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * Description:公共存储，用来保存所有自定义过的号码
 */

public class CustomRecordDb {
    /**
     * The xUtils handle opened in the constructor, which every query method uses.
     */
    private DbManager db;
    /**
     * Filled by the first call to get() and returned unchanged by every later call.
     */
    private static CustomRecordDb customRecordDb = null;

    private CustomRecordDb() {
        try { db = x.getDb(new DbManager.DaoConfig().setDbName("CustomRecordDb.db")
                .setDbVersion(3)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // Write-ahead logging lets SQLite readers go on while another connection
                        // writes.
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        db.getDatabase().beginTransaction();
                        try {
                            // The list is taken before the call on the next line and written back
                            // after it, and a null list skips the write-back. If any step throws,
                            // the rest are skipped, the exception is only logged and the
                            // transaction puts the old table and rows back.
                            List<CustomRecord> customRecordList = db.selector(CustomRecord.class).findAll();
                            db.dropTable(CustomRecord.class);
                            if (customRecordList != null)
                                db.save(customRecordList);
                            db.getDatabase().setTransactionSuccessful();
                        } catch (Exception e) {
                            if (LogE.isLog)
                                LogE.e("wbb", "数据库更新失败");
                            e.printStackTrace();
                        } finally {
                            db.getDatabase().endTransaction();
                        }
                    }
                }).setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) {

                    }
                })); } catch (DbException e) { e.printStackTrace(); }
    }

    /**
     * 获取实例，Single类
     *
     * @return 返回
     */
    public static CustomRecordDb get() {
        // The constructor is private, so this lazy check is the only place an instance is made.
        if (customRecordDb == null) {
            customRecordDb = new CustomRecordDb();
        }
        return customRecordDb;
    }

    /**
     * 保存或者更新号码数据
     *
     * @param customRecord 实体类
     */
    public boolean addPhoneNumber(CustomRecord customRecord) {
        if (customRecord != null) {
            try {
                // The lookup goes through the phone column instead of the id, so at most the first
                // stored row for a number is touched.
                CustomRecord shareRecord = db.selector(CustomRecord.class).where("phone", "=", customRecord.getPhone()).findFirst();
                if (shareRecord == null) {
                    db.saveOrUpdate(customRecord);
                } else {
                    //更新
                    shareRecord.setType(customRecord.getType());
                    db.saveOrUpdate(shareRecord);
                }
                return true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 删除指定号码的数据库信息
     *
     * @param phone 电话号码
     */
    public void deleteData(String phone) {
        try {
            WhereBuilder selector = WhereBuilder.b();
            selector.and("phone", "=", phone);
            // Removes every row whose phone matches, not only the first. A phone with no rows
            // deletes nothing and prints nothing.
            db.delete(CustomRecord.class, selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断号码是否存在，type==0,是客户
     *
     * @param phone 电话号码
     */
    public boolean isExist(String phone) {
        try {
            CustomRecord customRecord = db.selector(CustomRecord.class)
                    .where("phone", "=", phone)
                    .findFirst();
            if (customRecord!=null)
            {
                // Only the first matching row is checked. A row of type 1, no row at all, or a
                // failed query all give false.
                if (customRecord.getType()==0)
                {
                    return true;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取指定类型的所有号码数据
     */
    public List<CustomRecord> seleteAllData(int type) {
        List<CustomRecord> customRecordList = null;
        try {
            // In xUtils, a true second argument to orderBy means descending, so the highest id
            // comes first. The result is null after a DbException.
            customRecordList = db.selector(CustomRecord.class)
                    .where("type", "=", type)
                    .orderBy("id", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return customRecordList;
    }
}
