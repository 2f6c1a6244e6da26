/*
 * Holds a class's details as plain getters and setters, with toString printing all seven fields.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

import java.io.Serializable;

public class ChildInfo implements Serializable {
    private String classid;
    /**
     * The int fields default to 0 when never set, so unset and zero cannot be told apart; the
     * String fields stay null instead.
     */
    private int gc_gradua;
    private String gc_id;
    private String gc_name;
    private int gc_orderno;
    private String gc_year;
    private String grade_id;

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public int getGc_gradua() {
        return gc_gradua;
    }

    public void setGc_gradua(int gc_gradua) {
        this.gc_gradua = gc_gradua;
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

    public int getGc_orderno() {
        return gc_orderno;
    }

    public void setGc_orderno(int gc_orderno) {
        this.gc_orderno = gc_orderno;
    }

    public String getGc_year() {
        return gc_year;
    }

    public void setGc_year(String gc_year) {
        this.gc_year = gc_year;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order; for example, a fresh instance starts as
        // ChildInfo [classid=null, gc_gradua=0, and so on.
        return "ChildInfo [classid=" + classid + ", gc_gradua=" + gc_gradua
                + ", gc_id=" + gc_id + ", gc_name=" + gc_name
                + ", gc_orderno=" + gc_orderno + ", gc_year=" + gc_year
                + ", grade_id=" + grade_id + "]";
    }

}
