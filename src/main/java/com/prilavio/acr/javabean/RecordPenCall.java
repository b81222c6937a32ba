package com.prilavio.acr.javabean;

import java.io.Serializable;

import org.xutils.db.a.a;
import org.xutils.db.a.b;

@b(a = "recordpen")
public class RecordPenCall implements Serializable{
    /**
     * Starts at 0. This is the only annotation that passes arguments beyond the column name.
     */
    @a(a = "id",b = "NOT NULL",c = true,d = true)
    private int id=0;
    @a(a = "filename")
    private String filename;
    @a(a = "showname")
    private String showname;
    @a(a = "filepath")
    private String filepath;
    @a(a = "filesizestring")
    private String filesizestring;
    /**
     * Nothing here ties filesize to filesizestring. Each setter updates only its own field, so
     * callers must set both to keep them in step.
     */
    @a(a = "filesize")
    private long filesize;
    @a(a = "timespanstring")
    private String timespanstring;
    /**
     * timespan is set on its own and is never computed from endtime minus starttime. The same
     * holds for timespanstring.
     */
    @a(a = "timespan")
    private long timespan;
    @a(a = "starttime")
    private long starttime;
    @a(a = "endtime")
    private long endtime;
    @a(a = "recordtimems")
    private String recordtimems;
    @a(a = "recorddate")
    private String recorddate;
    @a(a = "remark")
    private String remark;
    @a(a = "isfavor")
    private boolean isfavor;//是否收藏
    /**
     * Unlike isfavor, this flag is an int, and this class does not limit it to 0 or 1.
     */
    @a(a = "isupload")
    private int isupload;//是否上传
    @a(a = "uploaddate")
    private String uploaddate;
    /**
     * Defaults to 0 until a caller sets it.
     */
    @a(a = "recordcount")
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
