/*
 * Plain data holder for a check-in record with richer types than AttenceRecord. The card type and
 * card manager id are Integers, the check-in time is a java.util.Date, the image has separate
 * local and server names, and a Boolean status is added. Every field is boxed, so each one can be
 * null. The constructors and accessors only store and return values and check nothing.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

public class AttendanceRecord {

    private Long id;
    private Integer card_type;
    private Integer cardmanager_id;
    private String card_id;
    /**
     * The constructor and setter keep a reference to the caller's Date without copying it, so
     * changing that Date later also changes this record.
     */
    private java.util.Date checkin_time;
    private String img_local;
    private String img_server;
    private String machile_id;
    /**
     * Boxed, so the status can be null as well as true or false; callers must handle null before
     * unboxing the result of getStatus.
     */
    private Boolean status;

    public AttendanceRecord() {
    }

    public AttendanceRecord(Long id) {
        this.id = id;
    }

    public AttendanceRecord(Long id, Integer card_type, Integer cardmanager_id, String card_id, java.util.Date checkin_time, String img_local, String img_server, String machile_id, Boolean status) {
        this.id = id;
        this.card_type = card_type;
        this.cardmanager_id = cardmanager_id;
        this.card_id = card_id;
        this.checkin_time = checkin_time;
        this.img_local = img_local;
        this.img_server = img_server;
        this.machile_id = machile_id;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCard_type() {
        return card_type;
    }

    public void setCard_type(Integer card_type) {
        this.card_type = card_type;
    }

    public Integer getCardmanager_id() {
        return cardmanager_id;
    }

    public void setCardmanager_id(Integer cardmanager_id) {
        this.cardmanager_id = cardmanager_id;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public java.util.Date getCheckin_time() {
        return checkin_time;
    }

    public void setCheckin_time(java.util.Date checkin_time) {
        this.checkin_time = checkin_time;
    }

    public String getImg_local() {
        return img_local;
    }

    public void setImg_local(String img_local) {
        this.img_local = img_local;
    }

    public String getImg_server() {
        return img_server;
    }

    public void setImg_server(String img_server) {
        this.img_server = img_server;
    }

    public String getMachile_id() {
        return machile_id;
    }

    public void setMachile_id(String machile_id) {
        this.machile_id = machile_id;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

}
