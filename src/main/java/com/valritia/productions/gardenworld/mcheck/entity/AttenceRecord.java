/*
 * Plain data holder for one card check-in record; every field is nullable and is kept as text
 * except the Long id, and AttenceRecordDao maps it to the ATTENCE_RECORD table.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

public class AttenceRecord {

    /**
     * Null until the row is inserted, after which the DAO writes the generated row id here.
     */
    private Long id;
    private String card_type;
    private String card_id;
    private String checkin_time;
    private String img_name;
    private String machile_id;

    public AttenceRecord() {
    }

    public AttenceRecord(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order that the DAO reads, so readEntity can build a whole object
     * in one call.
     */
    public AttenceRecord(Long id, String card_type, String card_id, String checkin_time, String img_name, String machile_id) {
        this.id = id;
        this.card_type = card_type;
        this.card_id = card_id;
        this.checkin_time = checkin_time;
        this.img_name = img_name;
        this.machile_id = machile_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getCheckin_time() {
        return checkin_time;
    }

    public void setCheckin_time(String checkin_time) {
        this.checkin_time = checkin_time;
    }

    public String getImg_name() {
        return img_name;
    }

    public void setImg_name(String img_name) {
        this.img_name = img_name;
    }

    public String getMachile_id() {
        return machile_id;
    }

    public void setMachile_id(String machile_id) {
        this.machile_id = machile_id;
    }

}
