/*
 * Plain holder for one downloaded image: an int id, its path and its raw bytes; getResource
 * returns the stored array itself, not a copy.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

/**
 * 已下载的图片（DownloadImg表的一行）
 */
public class DownLoadImageEntity {
    private int id;
    // 图片路径
    private String path;
    // 图片内容
    private byte[] resource;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public byte[] getResource() {
        return resource;
    }

    public void setResource(byte[] resource) {
        this.resource = resource;
    }
}
