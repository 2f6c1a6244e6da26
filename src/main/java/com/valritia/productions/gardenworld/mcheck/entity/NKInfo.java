/*
 * Plain holder for two strings, a unique id and a note, read and written only through their
 * getters and setters.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

/**
 * 幼儿园信息
 */
public class NKInfo {
    // 幼儿园唯一标识
    private String uniqueId;
    // 幼儿园公告
    private String note;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
