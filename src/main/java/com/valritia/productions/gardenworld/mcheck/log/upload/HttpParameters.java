/*
 * Wraps a growing list of BasicNameValuePair entries; add appends without checking for a repeated
 * name, so duplicates are kept.
 */
package com.valritia.productions.gardenworld.mcheck.log.upload;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志上传时随文件一起提交的表单参数，按添加顺序保存
 */
public class HttpParameters {

    private List<NameValuePair> params = new ArrayList<NameValuePair>();

    public void add(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    /**
     * Returns the backing list itself, not a copy, so callers can see and change the stored pairs.
     */
    public List<NameValuePair> getParams() {
        return params;
    }
}
