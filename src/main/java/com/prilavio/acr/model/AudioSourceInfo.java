/*
 * Maps one row of the "audiosourceinfo" table through xUtils annotations; AudioSourceConfiguration
 * creates one object per offered source and saves them together, and the getters expose showname,
 * audiosource and isselected.
 */
package com.prilavio.acr.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One selectable recording source of RecorderConfigurationDb: the device brand and system version
 * it belongs to, its shown name and the MediaRecorder.AudioSource value behind it. At most one row
 * is selected.
 */
@Table(name = "audiosourceinfo")
public class AudioSourceInfo {
    @Column(name = "id", property = "NOT NULL", isId = true, autoGen = true)
    private int id = 0;
    /**
     * Filled from Build.MANUFACTURER, and version from Build.VERSION.RELEASE, when
     * AudioSourceConfiguration seeds the table; both are written here but have no getters.
     */
    @Column(name = "brand")
    private String brand;
    @Column(name = "version")
    private String version;
    @Column(name = "showname")
    private String showname;
    /**
     * A MediaRecorder.AudioSource value.
     */
    @Column(name = "audiosource")
    private int audiosource;
    /**
     * Set at seeding to true only for the row whose source equals AppPreferences.getAudioSource().
     */
    @Column(name = "isselected")
    private boolean isselected;

    public int getAudiosource() {
        return this.audiosource;
    }

    public String getShowname() {
        return this.showname;
    }

    public boolean isselected() {
        return this.isselected;
    }

    public void setAudiosource(int audiosource) {
        this.audiosource = audiosource;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
