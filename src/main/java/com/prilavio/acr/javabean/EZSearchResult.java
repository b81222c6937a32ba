/*
 * Carries one lookup result from the code that fills it to the overlay: setters fill it field by
 * field, and only the name and location can be read back through getters.
 */
package com.prilavio.acr.javabean;

/**
 * What one online number lookup returned, as shown on the call overlay. It is never stored.
 */
public class EZSearchResult {
    private String number;
    private String name;
    private String type;
    /**
     * False until setIsSpam is called, so a result that never sets it counts as not spam.
     */
    private boolean isSpam;
    private String icon;
    private String old_tel_number;
    private String location;

    public String getLocation() {
        return this.location;
    }

    public String getName() {
        return this.name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsSpam(boolean isSpam) {
        this.isSpam = isSpam;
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

    public void setOld_tel_number(String old_tel_number) {
        this.old_tel_number = old_tel_number;
    }

    public void setType(String type) {
        this.type = type;
    }
}
