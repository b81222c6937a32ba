/*
 * Maps one row of the "recordcall" table through xUtils annotations and also travels whole between
 * screens, so every non-transient field, the selection flag included, goes into the serialized
 * form. Values kept twice, as a number and as display text (size, length), are set through
 * separate setters and never derived from each other here.
 */
package com.prilavio.acr.javabean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One recorded phone call, stored in RecordCallDb and passed between screens as a Serializable
 * extra.
 */
@Table(name = "recordcall")
public class RecordCall implements Serializable{
    /**
     * Starts at 0 and is given by the database on insert.
     */
    @Column(name = "id",property = "NOT NULL",isId = true,autoGen = true)
    private int id=0;
    /**
     * The phone number of the call; getShowName falls back to it when name is empty.
     */
    @Column(name = "number")
    private String number;
    /**
     * The contact name, empty or null for an unknown number.
     */
    @Column(name = "name")
    private String name;
    /**
     * File name and full path of the recording are stored apart; nothing here checks that the path
     * ends with the name.
     */
    @Column(name = "filename")
    private String filename;
    @Column(name = "filepath")
    private String filepath;
    /**
     * Display text for filesize; setFilesize does not update it, so both setters must be called.
     */
    @Column(name = "filesizestring")
    private String filesizestring;
    @Column(name = "filesize")
    private long filesize;
    /**
     * Display text for timespan, kept in step by the caller in the same way as filesizestring.
     */
    @Column(name = "timespanstring")
    private String timespanstring;
    /**
     * Length of the recording in ms.
     */
    @Column(name = "timespan")
    private long timespan;
    /**
     * starttime, endtime and timespan are set independently; timespan is not computed from the two
     * times here.
     */
    @Column(name = "starttime")
    private long starttime;
    @Column(name = "endtime")
    private long endtime;
    @Column(name = "recorddate")
    private String recorddate;
    @Column(name = "remark")
    private String remark;
    /**
     * Both flags are false for a new record until their setters run.
     */
    @Column(name = "isread")
    private boolean isread;//是否已读
    @Column(name = "isfavor")
    private boolean isfavor;//是否收藏
    /**
     * Stored as an int rather than a boolean, so more than two states fit.
     */
    @Column(name = "isupload")
    private int isupload;//是否上传
    /**
     * uploaddate, like recorddate, is kept as text; no format is enforced here.
     */
    @Column(name = "uploaddate")
    private String uploaddate;
    /**
     * 110 incoming, 111 outgoing; a record started by hand keeps the overlay's call status.
     */
    @Column(name = "phonestatus")
    private int phonestatus;
    /**
     * 101 contact, 100 unknown number.
     */
    @Column(name = "numbertype")
    private int numbertype;

    /**
     * Not a column, so xUtils neither stores nor loads it and a loaded row starts unselected;
     * being non-transient, it still goes along when the object is serialized.
     */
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

    public int getId() {
        return this.id;
    }

    public boolean getIsread() {
        return this.isread;
    }

    public int getIsupload() {
        return this.isupload;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

    public int getPhonestatus() {
        return this.phonestatus;
    }

    public String getRecorddate() {
        return this.recorddate;
    }

    public String getRemark() {
        return this.remark;
    }

    /**
     * The contact name when there is one, otherwise the number.
     */
    public String getShowName() {
        // Example: name null or "" with number "5551234" gives "5551234"; name "Home" gives
        // "Home". A name of only spaces is returned as it is.
        if (this.name != null && !"".equals(this.name)) {
            return this.name;
        }
        return this.number;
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

    public boolean isfavor() {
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

    public void setIsfavor(boolean isfavor) {
        this.isfavor = isfavor;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public void setIsupload(int isupload) {
        this.isupload = isupload;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setNumbertype(int numbertype) {
        this.numbertype = numbertype;
    }

    public void setPhonestatus(int phonestatus) {
        this.phonestatus = phonestatus;
    }

    public void setRecorddate(String recorddate) {
        this.recorddate = recorddate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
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

    @Override
    public String toString() {
        // Logs the key columns; filename, sizes, dates and remark are left out.
        return "RecordCall{" + "id=" + id + ", number='" + number + '\'' + ", name='" + name + '\''
                + ", filepath='" + filepath + '\'' + ", timespan=" + timespan + ", starttime=" + starttime
                + ", endtime=" + endtime + ", phonestatus=" + phonestatus + ", isread=" + isread
                + ", isfavor=" + isfavor + ", isupload=" + isupload + '}';
    }
}
