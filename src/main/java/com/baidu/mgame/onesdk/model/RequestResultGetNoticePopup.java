/*
 * A BaseResult subclass, so it also carries the reply code and content; plain accessors hold the
 * notice's id, title, text, link url and frequency without checks.
 */
package com.baidu.mgame.onesdk.model;

import com.baidu.mgame.onesdk.netresponse.BaseResult;

/**
 * The notice popup; frequency is a PopUpUtil rule (0 or less: never shown).
 */
public class RequestResultGetNoticePopup extends BaseResult {
    private int id;
    /**
     * The strings stay null until their setters run.
     */
    private String title;
    private String text;
    private String url;
    /**
     * If it is never set, it stays 0, so under the rule above the notice is never shown.
     */
    private int frequency;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
