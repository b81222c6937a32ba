/*
 * Plain data holder for one update path string.
 */
package com.prilavio.acr.model;

public class GameInfosVersionModel {

    private  String updatePath;

    public String getUpdatePath() {
        return updatePath;
    }

    public void setUpdatePath(String updatePath) {
        this.updatePath = updatePath;
    }
}
