/*
 * Holds one recording's metadata as a row of the xUtils-mapped table "recordpen", with each
 * annotated field stored in the column of the same name. There is no logic: every getter and
 * setter reads or writes one field directly, so the caller must keep paired fields consistent,
 * such as a size and its display text. The isSelect flag has no column annotation, so it stays out
 * of the table but is still carried by Java serialization.
 */
package com.prilavio.acr.javabean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "recordpen")
public class RecordPenCall implements Serializable{
    /**
     * Primary key generated by the database; a new object keeps 0 until xUtils saves it and
     * assigns the generated value.
     */
    @Column(name = "id",property = "NOT NULL",isId = true,autoGen = true)
    private int id=0;
    @Column(name = "filename")
    private String filename;
    @Column(name = "showname")
    private String showname;
    @Column(name = "filepath")
    private String filepath;
    /**
     * Display text kept apart from the numeric filesize below; setFilesize does not update it, so
     * both setters must be called together.
     */
    @Column(name = "filesizestring")
    private String filesizestring;
    @Column(name = "filesize")
    private long filesize;
    /**
     * Text form of timespan, stored alongside it; neither setter derives one from the other, and
     * timespan is not computed here from starttime and endtime.
     */
    @Column(name = "timespanstring")
    private String timespanstring;
    @Column(name = "timespan")
    private long timespan;
    @Column(name = "starttime")
    private long starttime;
    @Column(name = "endtime")
    private long endtime;
    @Column(name = "recordtimems")
    private String recordtimems;
    @Column(name = "recorddate")
    private String recorddate;
    @Column(name = "remark")
    private String remark;
    @Column(name = "isfavor")
    private boolean isfavor;//是否收藏
    /**
     * Stored as an int rather than a boolean, so setIsupload writes whatever value it receives
     * without checking it.
     */
    @Column(name = "isupload")
    private int isupload;//是否上传
    @Column(name = "uploaddate")
    private String uploaddate;
    @Column(name = "recordcount")
    private int recordcount=0;//录音片段数量

    private boolean isSelect;


    public long getEndtime() {
        return this.endtime;
    }

    public String getFilename() {
        return this.filename;
    }

    public String getFilepath() {
        return this.filepath;
    }

    public long getFilesize() {
        return this.filesize;
    }

    public String getFilesizestring() {
        return this.filesizestring;
    }

    public int getId() {
        return this.id;
    }

    public int getIsupload() {
        return this.isupload;
    }

    public int getRecordcount() {
        return this.recordcount;
    }

    public String getRecorddate() {
        return this.recorddate;
    }

    public String getRecordtimems() {
        return this.recordtimems;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getShowname() {
        return this.showname;
    }

    public long getStarttime() {
        return this.starttime;
    }

    public long getTimespan() {
        return this.timespan;
    }

    public String getTimespanstring() {
        return this.timespanstring;
    }

    public String getUploaddate() {
        return this.uploaddate;
    }

    public boolean isIsfavor() {
        return this.isfavor;
    }

    public boolean isSelect() {
        return this.isSelect;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setFilesizestring(String filesizestring) {
        this.filesizestring = filesizestring;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsfavor(boolean isfavor) {
        this.isfavor = isfavor;
    }

    public void setIsupload(int isupload) {
        this.isupload = isupload;
    }

    public void setRecordcount(int recordcount) {
        this.recordcount = recordcount;
    }

    public void setRecorddate(String recorddate) {
        this.recorddate = recorddate;
    }

    public void setRecordtimems(String recordtimems) {
        this.recordtimems = recordtimems;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Changes only the in-memory flag; nothing is written to the database because the field has no
     * column.
     */
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setTimespan(long timespan) {
        this.timespan = timespan;
    }

    public void setTimespanstring(String timespanstring) {
        this.timespanstring = timespanstring;
    }

    public void setUploaddate(String uploaddate) {
        this.uploaddate = uploaddate;
    }
}
