/*
 * Maps one row of the "location" table through xUtils annotations: each annotated field is a
 * column that the ORM fills on load and writes on save, and the setters prepare a new row before
 * it is saved.
 */
package com.prilavio.acr.database;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The place and name a number lookup returned, stored in RecordCallDb and looked up by number.
 * Every save adds a row, so a number may have several.
 */
@Table(name = "location")
public class LocationBean {
    /**
     * Stays 0 on a new object; autoGen lets the database assign the key on insert.
     */
    @Column(name = "id", property = "NOT NULL", isId = true, autoGen = true)
    private int id = 0;
    @Column(name = "number")
    private String number;
    @Column(name = "location")
    private String location;
    @Column(name = "name")
    private String name;

    public String getLocation() {
        return this.location;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        // Lists every column, id included, for logging.
        return "LocationBean{" + "id=" + id + ", number='" + number + '\'' + ", location='" + location + '\''
                + ", name='" + name + '\'' + '}';
    }
}
