/*
 * Wraps one xUtils database that holds RecordCall and RecordPenCall recordings plus LocationBean
 * entries, reached through the single instance that get() creates on first use. Most methods
 * select rows by file path, number or a flag column, change fields on the loaded objects and write
 * each one back with saveOrUpdate, or else delete rows through a WhereBuilder. Failures are caught
 * and printed, then turned into null, false, zero or no effect, so callers do not receive a
 * DbException. getAllNoUploadData joins both recording tables into one RecordCall list through
 * RecordPenCalltoRecordCall. A schema version change copies both recording tables out, drops them
 * and saves the rows back in one transaction, and that upgrade leaves the LocationBean table
 * alone.
 */
package com.prilavio.acr.dbutil;

import com.prilavio.acr.database.LocationBean;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.javabean.RecordPenCall;
import com.prilavio.acr.utis.LogE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;
import org.xutils.db.table.TableEntity;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class RecordCallDb {
    /**
     * The xUtils handle opened in the constructor, shared by every method here.
     */
    private DbManager db;
    private static RecordCallDb recordCallDb = null;

    private RecordCallDb() {
        try { db = x.getDb(new DbManager.DaoConfig().setDbName("RecordCallDb.db")
                .setDbVersion(4)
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
                            // Both lists are taken before either table is dropped.
                            // RecordCall rows are written back before RecordPenCall rows. If any
                            // step throws, the remaining steps are skipped, the exception is only
                            // logged and the transaction puts the old tables and rows back.
                            List<RecordPenCall> callPenList = db.selector(RecordPenCall.class).findAll();
                            List<RecordCall> callList = db.selector(RecordCall.class).findAll();

                            db.dropTable(RecordCall.class);
                            db.dropTable(RecordPenCall.class);

                            if (callList != null)
                                db.save(callList);
                            if (callPenList != null)
                                db.save(callPenList);
                            db.getDatabase().setTransactionSuccessful();
                        } catch (Exception e) {
                            if (LogE.isLog)
                                LogE.e("test", "数据库更新失败");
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
     * 获取录音实例，Single类
     *
     * @return 返回
     */
    public static RecordCallDb get() {
        // The constructor is private, so this lazy check is the only place an instance is made.
        if (recordCallDb == null) {
            recordCallDb = new RecordCallDb();
        }
        return recordCallDb;
    }

    /**
     * 更新录音数据的已读状态
     *
     * @param id     记录序号
     * @param isRead 是否已读
     */
    public void updateRecordData(int id, boolean isRead) {
        // Only the isread column changes, and no row is loaded first. An id that matches no row
        // updates nothing.
        org.xutils.common.util.KeyValue isReadValue = new org.xutils.common.util.KeyValue("isread", isRead);
        try {
            db.update(RecordCall.class, WhereBuilder.b("id", "=", id), isReadValue);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或者更新录音数据
     *
     * @param recordCall 实体类
     */
    public void saveRecordData(RecordCall recordCall) {
        if (recordCall != null) {
            try {
                // save inserts a new row rather than updating one. Any DbException is only
                // printed, so the caller cannot tell whether the row was stored.
                db.save(recordCall);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存或者更新录音数据
     *
     * @param recordCalls 实体类
     */
    public void saveRecordDataList(List<RecordCall> recordCalls) {
        // An empty or null list returns before the database is touched.
        if (recordCalls != null && recordCalls.size() > 0) {
            try {
                db.save(recordCalls);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存或者更新录音数据
     *
     * @param recordPenCall 实体类
     */
    public void saveRecordData(RecordPenCall recordPenCall) {
        if (recordPenCall != null) {
            try {
                // Unlike the RecordCall overload, a failure here also writes a debug log line when
                // logging is on.
                db.save(recordPenCall);
            } catch (DbException e) {
                e.printStackTrace();
                if (LogE.isLog)
                    LogE.e("lyy", "1111111111111111保存出错了");
            }

        }
    }

    /**
     * 更新录音数据上传信息
     *
     * @param path 录音文件路径
     */
    public void updateUploadData(String path) {
        try {
            if (LogE.isLog) {
                LogE.e("wbb", "通过路径修改上传信息");
            }
            List<RecordCall> recordCalls = db.selector(RecordCall.class)
                    .where("filepath", "=", path).findAll();
            if (recordCalls != null && recordCalls.size() > 0) {
                for (RecordCall recordCall : recordCalls) {
                    // Each matching row is marked uploaded and stamped with the current
                    // milliseconds as a decimal string. The clock is read again for each row, so
                    // rows stamped in one call can differ by a few milliseconds.
                    recordCall.setIsupload(1);
                    recordCall.setUploaddate(System.currentTimeMillis() + "");
                    // Each row is written on its own, so a DbException partway through leaves the
                    // earlier rows updated and the later ones unchanged.
                    db.saveOrUpdate(recordCall);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新录音数据上传信息
     *
     * @param path 录音文件路径
     */
    public void updateRecordPenUploadData(String path) {
        try {
            // Works like updateUploadData but on the RecordPenCall table, and it also logs the
            // matched list and any failure message.
            List<RecordPenCall> recordCalls = db.selector(RecordPenCall.class)
                    .where("filepath", "=", path).findAll();

            if (LogE.isLog) {
                LogE.e("wbb", "list: " + recordCalls);
            }
            if (recordCalls != null && recordCalls.size() > 0) {
                for (RecordPenCall recordCall : recordCalls) {
                    recordCall.setIsupload(1);
                    recordCall.setUploaddate(System.currentTimeMillis() + "");
                    db.saveOrUpdate(recordCall);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
            if (LogE.isLog) {
                LogE.e("wbb", "DbException: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 编辑备注的时候，在数据库进行对应的更新
     *
     * @param path   录音文件路径
     * @param remark 备注信息
     */
    public void updateRemarkData(String path, String remark) {
        try {
            List<RecordCall> recordCalls = db.selector(RecordCall.class)
                    .where("filepath", "=", path).findAll();
            if (recordCalls != null && recordCalls.size() > 0) {
                for (RecordCall recordCall : recordCalls) {
                    // Every RecordCall row that shares this path gets the same remark. A path with
                    // no rows changes nothing.
                    recordCall.setRemark(remark);
                    db.saveOrUpdate(recordCall);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 编辑备注的时候，在数据库进行对应的更新
     *
     * @param path   录音文件路径
     * @param remark 备注信息
     */
    public void updateRecordPenRemarkData(String path, String remark) {
        try {
            List<RecordPenCall> recordCalls = db.selector(RecordPenCall.class)
                    .where("filepath", "=", path).findAll();
            if (recordCalls != null && recordCalls.size() > 0) {
                for (RecordPenCall recordCall : recordCalls) {
                    // The RecordPenCall twin of updateRemarkData, applied to every row with this
                    // path.
                    recordCall.setRemark(remark);
                    db.saveOrUpdate(recordCall);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 编辑二麦的录音文件名，只更新第一条匹配的记录
     *
     * @param path    文件的path
     * @param newName 文件新名字
     */
    public void updateRecordPenNewName(String path, String newName) {
        try {
            List<RecordPenCall> recordCalls = db.selector(RecordPenCall.class)
                    .where("filepath", "=", path).findAll();
            if (recordCalls != null && recordCalls.size() > 0) {
                Iterator<RecordPenCall> iterator = recordCalls.iterator();
                // Only the first row the query returns is renamed. Any other rows with the same
                // path keep their old show name.
                if (iterator.hasNext()) {
                    RecordPenCall recordCall = iterator.next();
                    recordCall.setShowname(newName);
                    db.saveOrUpdate(recordCall);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取所有录音数据
     */
    public List<RecordCall> getRecordAll() {
        List<RecordCall> recordCalls = null;
        try {
            // The result is sorted by endtime and then by starttime, both descending, so rows that
            // end at the same time come out latest start first.
            recordCalls = db.selector(RecordCall.class)
                    .orderBy("endtime", true)
                    .orderBy("starttime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return recordCalls;
    }

    /**
     * 获取全部未读录音数目
     */
    public int getRecordAllUnRead() {
        int unReadNum = 0;
        try {
            // The count comes from loading every unread row and taking the list size. A null list
            // or a DbException both give 0.
            List<RecordCall> recordCalls = db.selector(RecordCall.class)
                    .where("isread", "=", false)
                    .findAll();

            if (recordCalls != null) {
                unReadNum = recordCalls.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
            if (LogE.isLog) {
                LogE.e("testpush", "获取全部未读录音数据出错：" + e.getMessage());
            }
        }
        return unReadNum;
    }

    /**
     * 获取所有二麦录音数据
     */
    public List<RecordPenCall> getRecordPenAll() {
        List<RecordPenCall> recordPenCalls = null;
        try {
            // The result is sorted by endtime only, descending, with no starttime tie-break as in
            // getRecordAll.
            recordPenCalls = db.selector(RecordPenCall.class)
                    .orderBy("endtime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return recordPenCalls;
    }

    /**
     * 根据文件路径收藏该录音文件
     */
    public void addFavor(String path) {
        if (path!=null)
        {
            try {
                List<RecordCall> recordCalls = db.selector(RecordCall.class)
                        .where("filepath", "=", path)
                        .findAll();
                // Every row sharing this path is flagged, and rows are written one by one. With
                // no table yet there is nothing to flag.
                if (recordCalls != null) {
                    for (RecordCall recordCall:recordCalls) {
                        recordCall.setIsfavor(true);
                        db.saveOrUpdate(recordCall);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 根据文件路径取消收藏该录音文件
     */
    public void removeFavor(String path) {
        if (path!=null)
        {
            try {
                List<RecordCall> recordCalls = db.selector(RecordCall.class)
                        .where("filepath", "=", path)
                        .findAll();
                // Mirror of addFavor: every row with this path is cleared, one write per row.
                if (recordCalls != null) {
                    for (RecordCall recordCall:recordCalls) {
                        recordCall.setIsfavor(false);
                        db.saveOrUpdate(recordCall);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取所有收藏的录音数据
     */
    public List<RecordCall> getFavorData() {
        List<RecordCall> recordCalls = null;
        try {
            // Returns only the flagged rows, latest endtime first, or null after a DbException.
            recordCalls = db.selector(RecordCall.class)
                    .where("isfavor", "=", true)
                    .orderBy("endtime", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return recordCalls;
    }

    /**
     * 获取指定通话状态的录音数据
     *
     * @param phoneStatus 录音状态
     */
    public List<RecordCall> getPhoneStatusRecordData(int phoneStatus) {
        List<RecordCall> recordCalls = null;
        try {
            recordCalls = db.selector(RecordCall.class)
                    .where("phonestatus", "=", phoneStatus)
                    .orderBy("endtime", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return recordCalls;
    }

    /**
     * 获取指定号码类型的录音数据
     *
     * @param numberType 号码类型
     */
    public List<RecordCall> getTypeRecordData(int numberType) {
        List<RecordCall> recordCalls = null;
        try {
            // This query has no ordering, so rows come back in whatever order the database returns
            // them.
            recordCalls = db.selector(RecordCall.class)
                    .where("numbertype", "=", numberType)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return recordCalls;
    }

    /**
     * 删除截止时间点之前结束的录音数据
     *
     * @param endTime 截止时间点
     */
    public boolean deleteDataFromDate(long endTime) {
        // Zero counts as "no cutoff" and returns false without deleting anything. Otherwise every
        // RecordCall row whose endtime is strictly below the cutoff goes, so a cutoff of 1000
        // removes a row ending at 999 and keeps one ending at 1000. The result is true even when
        // no row matched. RecordPenCall rows are not touched.
        if (endTime != 0) {
            try {
                WhereBuilder selector = WhereBuilder.b();
                selector.and("endtime", "<", endTime);
                db.delete(RecordCall.class, selector);
                return true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 删除指定录音文件数据库信息
     *
     * @param path 录音文件路径
     */
    public void deleteDataFromPath(String path) {
        if (path != null) {
            try {
                WhereBuilder selector = WhereBuilder.b();
                selector.and("filepath", "=", path);
                // Every RecordCall row with this exact path is removed, while RecordPenCall rows
                // with the same path stay.
                db.delete(RecordCall.class, selector);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 删除指定录音文件数据库信息
     *
     * @param path 录音文件路径
     */
    public void deleteRecordPenFromPath(String path) {
        if (path != null) {
            try {
                WhereBuilder selector = WhereBuilder.b();
                selector.and("filepath", "=", path);
                db.delete(RecordPenCall.class, selector);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 获取所有未上传的录音数据
     */
    public List<RecordCall> getAllNoUploadData() {
        // The list returned is never null. RecordPenCall rows come first, converted, followed by
        // RecordCall rows. Example: 2 pending RecordPenCall rows and 3 pending RecordCall rows
        // give 5 entries, with the 2 converted ones at the front. Each group keeps its own
        // latest-endtime-first order, but the two groups are not merged by time.
        ArrayList<RecordCall> allNoUploadRecordCalls = new ArrayList<>();
        List<RecordPenCall> recordPenCalls = getNoUploadRecordPenAll();
        if (recordPenCalls != null && recordPenCalls.size() > 0) {
            for (RecordPenCall p : recordPenCalls) {
                allNoUploadRecordCalls.add(RecordPenCalltoRecordCall(p));
            }
        }
        List<RecordCall> callList = getNoUploadRecordAll();
        if (callList != null && callList.size() > 0) {
            allNoUploadRecordCalls.addAll(callList);
        }
        return allNoUploadRecordCalls;
    }

    public RecordCall getRecordByNum(String number) {
        try {
            // The rows are sorted latest endtime first, so the first entry is the most recent
            // recording for the number. The result is null when the number has no rows or the
            // query fails.
            List<RecordCall> recordCalls = db.selector(RecordCall.class)
                    .where("number", "=", number)
                    .orderBy("endtime", true)
                    .findAll();
            if (recordCalls != null && recordCalls.size() > 0) {
                if (LogE.isLog) {

                }
                return recordCalls.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据录音文件路径，判断录音是否存在，true：存在，false：不存在
     */
    public boolean isRecordingExist(String path) {
        if (path!=null)
        {
            try {
                // A null path, no matching row, or any exception all give false.
                RecordCall recordings = db.selector(RecordCall.class)
                        .where("filepath", "=", path)
                        .findFirst();
                if (recordings != null)
                    return true;
            } catch (Exception e) {
                return false;
            }

        }
        return false;
    }

    /**
     * 获取所有未上传的录音数据
     */
    public List<RecordCall> getNoUploadRecordAll() {
        List<RecordCall> recordCalls = null;
        try {
            // isupload is matched against "0", and updateUploadData and updateRecordPenUploadData
            // set it to 1 once a file is sent, so a row drops out of this list after its upload is
            // recorded.
            recordCalls = db.selector(RecordCall.class)
                    .where("isupload", "=", "0")
                    .orderBy("endtime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return recordCalls;
    }

    /**
     * 获取所有的未上传的二麦录音数据
     */
    public List<RecordPenCall> getNoUploadRecordPenAll() {
        List<RecordPenCall> recordPenCalls = null;
        try {
            recordPenCalls = db.selector(RecordPenCall.class)
                    .where("isupload", "=", "0")
                    .orderBy("endtime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (recordPenCalls == null)
            return null;
        return recordPenCalls;
    }

    /**
     * 保存或者更新归属地数据
     *
     * @param locationBean 实体类
     */
    public void saveLocationBean(LocationBean locationBean) {
        if (locationBean != null) {
            try {
                // save inserts a new row, and there is no lookup by number first. Any failure is
                // only printed.
                db.save(locationBean);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据号码从本地数据库中获取该号码的归属地
     *
     * @return LocationBean：手机归属地
     */
    public LocationBean getLocation(String number) {
        try {
            // The first row for this number is returned, or null when there is none or the query
            // fails.
            LocationBean location = db.selector(LocationBean.class)
                    .where("number", "=", number)
                    .findFirst();
            if (location != null) {
                if (LogE.isLog)
                    LogE.e("wbb", "call:" + location.toString());
                return location;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取所有的归属地库中的数据
     *
     * @return LocationBean：手机归属地
     */
    public List<LocationBean> getLocationBeans() {
        List<LocationBean> locationBeans;
        try {
            // The result is null after a DbException.
            locationBeans = db.selector(LocationBean.class).findAll();
            return locationBeans;
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Builds a new RecordCall that is not saved, copying the upload flag, durations, selection
     * flag, times, size, remark, path and name from the RecordPenCall. Any field not set here,
     * such as the id, keeps whatever a new RecordCall holds. getAllNoUploadData uses this so both
     * tables can be handled as one list.
     */
    public RecordCall RecordPenCalltoRecordCall(RecordPenCall p) {
        RecordCall recordCall = new RecordCall();
        recordCall.setIsupload(p.getIsupload());
        recordCall.setTimespan(p.getTimespan());
        recordCall.setTimespanstring(p.getTimespanstring());
        recordCall.setSelect(p.isSelect());
        recordCall.setStarttime(p.getStarttime());
        recordCall.setEndtime(p.getEndtime());
        recordCall.setFilesize(p.getFilesize());
        recordCall.setRemark(p.getRemark());
        recordCall.setFilepath(p.getFilepath());
        recordCall.setFilename(p.getFilename());
        return recordCall;
    }


}
