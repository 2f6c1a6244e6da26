/*
 * Plain record of one temperature check: a Long id, the child id, check time, temperature and
 * symptom as strings, and a nullable Boolean status. ChildTemperatureDao stores it in
 * CHILD_TEMPERATURE and writes the generated id back after an insert.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

/**
 * 晨检体温记录，status为false时尚未上传到服务端
 */
public class ChildTemperature {

    /**
     * Left null for a new record so SQLite assigns it on insert;
     * ChildTemperatureDao.updateKeyAfterInsert then sets it to the new row id.
     */
    private Long id;
    private String childid;
    private String checktime;
    private String temperature;
    private String symptom;
    /**
     * Boxed, so it may be null; the DAO then stores SQL NULL rather than 0 or 1.
     */
    private Boolean status;

    public ChildTemperature() {
    }

    /**
     * Argument order matches the column order that ChildTemperatureDao.readEntity passes.
     */
    public ChildTemperature(Long id, String childid, String checktime, String temperature, String symptom, Boolean status) {
        this.id = id;
        this.childid = childid;
        this.checktime = checktime;
        this.temperature = temperature;
        this.symptom = symptom;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChildid() {
        return childid;
    }

    public void setChildid(String childid) {
        this.childid = childid;
    }

    public String getChecktime() {
        return checktime;
    }

    public void setChecktime(String checktime) {
        this.checktime = checktime;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

}
