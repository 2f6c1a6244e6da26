/*
 * Holds one child's personal fields and the class it belongs to, as plain getters and setters, and
 * is stored through the ChildDao registered in DaoSession. It is Serializable, so an instance can
 * be written and restored as one object.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

import java.io.Serializable;

public class Child implements Serializable {
    // 学生信息
    private String child_cardid;
    private Integer cardmanager_id;
    /**
     * ChildDaoHelper treats a record with an empty child_id as missing: saveChild refuses it and
     * getChildLocal returns null for it.
     */
    private String child_id;
    private String child_no;
    private String child_name;
    private String child_sex;

    //班级信息
    private String gc_id;
    private String gc_name;
    private String child_birthday;
    private String child_time;
    private String child_img;

    public Child() {
    }

    /**
     * Sets only the card number. A record built this way has no child_id, so saveChild rejects it
     * until one is set.
     */
    public Child(String child_cardid) {
        this.child_cardid = child_cardid;
    }

    /**
     * Arguments follow field order, card number first and photo last; every value is stored as
     * given, nulls included.
     */
    public Child(String child_cardid, Integer cardmanager_id, String child_id, String child_no, String child_name, String child_sex, String gc_id, String gc_name, String child_birthday, String child_time, String child_img) {
        this.child_cardid = child_cardid;
        this.cardmanager_id = cardmanager_id;
        this.child_id = child_id;
        this.child_no = child_no;
        this.child_name = child_name;
        this.child_sex = child_sex;
        this.gc_id = gc_id;
        this.gc_name = gc_name;
        this.child_birthday = child_birthday;
        this.child_time = child_time;
        this.child_img = child_img;
    }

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

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getChild_no() {
        return child_no;
    }

    public void setChild_no(String child_no) {
        this.child_no = child_no;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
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

    public String getGc_name() {
        return gc_name;
    }

    public void setGc_name(String gc_name) {
        this.gc_name = gc_name;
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

    public String getChild_img() {
        return child_img;
    }

    public void setChild_img(String child_img) {
        this.child_img = child_img;
    }
}
