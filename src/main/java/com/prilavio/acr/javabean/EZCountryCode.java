/*
 * Holds one country as three plain strings with getters and setters; nothing is checked or
 * formatted here, so each field stays null until set and returns exactly what was stored.
 */
package com.prilavio.acr.javabean;

/**
 * One country of the dial code list: the dial code without "+" (e.g. "1"), the ISO codes in the
 * "US/USA" form and the country name.
 */
public class EZCountryCode {
    private String country_code;
    private String iso_code;
    private String country_name;

    public String getCountry_code() {
        return this.country_code;
    }

    public String getCountry_name() {
        return this.country_name;
    }

    public String getIso_code() {
        return this.iso_code;
    }

    /**
     * Stores the value as given; a "+" passed in is kept.
     */
    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public void setIso_code(String iso_code) {
        this.iso_code = iso_code;
    }
}
