/*
 * Holds one symptom option with an id, an order number, its symptom text and a checked flag that
 * callers read with isCheck and change with setCheck.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

/**
 * 晨检症状类型，check为是否选中
 */
public class MorningSymptomEntity {
    private String id;
    private int orderno;
    private String symptom;
    private boolean check;

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderno(int orderno) {
        this.orderno = orderno;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
