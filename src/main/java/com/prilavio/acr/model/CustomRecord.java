/*
 * Maps one row of the "customrecord" table through xUtils annotations; the type field decides
 * which of the two lists a row belongs to, so one table holds both.
 */
package com.prilavio.acr.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A number the user put on one of the two lists: type 0 is the list of numbers to record, 1 the
 * list of numbers not to record. Rows are found by phone.
 */
@Table(name = "customrecord")
public class CustomRecord {
    /**
     * Given by the database on insert; the lists are ordered by it, newest first.
     */
    @Column(name = "id", property = "NOT NULL", isId = true, autoGen = true)
    private int id = 0;
    @Column(name = "phone")
    private String phone;
    /**
     * Only 0 and 1 have a meaning; setType accepts any int.
     */
    @Column(name = "type")
    private int type;
    @Column(name = "name")
    private String name;
    /**
     * Kept as a String column; it is written through setContactId but has no getter here.
     */
    @Column(name = "contactId")
    private String contactId;

    /**
     * Not a column, so it is never saved and each row read from the database starts false.
     */
    private boolean isSelect;

    public String getName() {
        return this.name;
    }

    public String getPhone() {
        return this.phone;
    }

    public int getType() {
        return this.type;
    }

    public boolean isSelect() {
        return this.isSelect;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setType(int type) {
        this.type = type;
    }
}
