/*
 * Pairs an image's url and local absolute path with a checked flag, which the constructor takes as
 * status.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

public class ImgCheckModel {

    public String url = null;
    public String absolutePath = null;
    public boolean isChecked = false;

    public ImgCheckModel(String url, String absolutePath, boolean status) {
        this.url = url;
        this.isChecked = status;
        this.absolutePath = absolutePath;
    }
}
