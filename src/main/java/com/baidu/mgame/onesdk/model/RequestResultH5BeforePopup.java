package com.baidu.mgame.onesdk.model;

import com.baidu.mgame.onesdk.netresponse.BaseResult;

/**
 * The H5 page shown at init, before login; frequency is a PopUpUtil rule.
 */
public class RequestResultH5BeforePopup extends BaseResult {
    private int id;
    /**
     * Follows the notice popup's PopUpUtil rule. An unset frequency stays 0.
     */
    private int frequency;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
