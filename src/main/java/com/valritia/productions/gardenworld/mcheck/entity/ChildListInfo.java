/*
 * Carries the same eleven child and class fields as Child, as plain getters and setters. It is
 * Serializable and, unlike Child, has only the default constructor.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

import java.io.Serializable;

public class ChildListInfo implements Serializable {
    /**
     * toString prints only these first four fields; the fields declared below are left out of its
     * output.
     */
    private String child_id;
    private String child_img;
    private String child_name;
    private String gc_name;
    private String child_cardid;

    /**
     * Integer rather than int, so an unset id stays null instead of 0.
     */
    private Integer cardmanager_id;
    private String child_no ;
    private String child_sex ;
    private String gc_id;
    private String child_birthday;
    private String child_time ;

    public String getChild_cardid() {
        return child_cardid;
    }

    public void setChild_cardid(String child_cardid) {
        this.child_cardid = child_cardid;
    }

    public Integer getCardmanager_id() {
        return cardmanager_id;
    }

    public void setCardmanager_id(Integer cardmanager_id) {
        this.cardmanager_id = cardmanager_id;
    }

    public String getChild_no() {
        return child_no;
    }

    public void setChild_no(String child_no) {
        this.child_no = child_no;
    }

    public String getChild_sex() {
        return child_sex;
    }

    public void setChild_sex(String child_sex) {
        this.child_sex = child_sex;
    }

    public String getGc_id() {
        return gc_id;
    }

    public void setGc_id(String gc_id) {
        this.gc_id = gc_id;
    }

    public String getChild_birthday() {
        return child_birthday;
    }

    public void setChild_birthday(String child_birthday) {
        this.child_birthday = child_birthday;
    }

    public String getChild_time() {
        return child_time;
    }

    public void setChild_time(String child_time) {
        this.child_time = child_time;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getChild_img() {
        return child_img;
    }

    public void setChild_img(String child_img) {
        this.child_img = child_img;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getGc_name() {
        return gc_name;
    }

    public void setGc_name(String gc_name) {
        this.gc_name = gc_name;
    }

    /**
     * Output covers only child_id, child_img, child_name and gc_name, so two entries that differ
     * only in card number, class id or other omitted fields print the same.
     */
    @Override
    public String toString() {
        return "ChildListInfo [child_id=" + child_id + ", child_img=" + child_img
                + ", child_name=" + child_name + ", gc_name=" + gc_name
                + "]";
    }
}
