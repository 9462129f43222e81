/*
 * Plain holder for one settings row: an int image value, a title and an int enable value, each
 * with a getter and a setter and no checks.
 */
package com.garbeno.app.blocksmscall.data;

public class Setting {
    private int img;
    private String titleSetting;
    private int enable;

    public Setting(int img, String titleSetting, int enable) {
        this.img = img;
        this.titleSetting = titleSetting;
        this.enable = enable;
    }

    public int getImg() {
        return this.img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getTitleSetting() {
        return this.titleSetting;
    }

    public void setTitleSetting(String titleSetting) {
        this.titleSetting = titleSetting;
    }

    public int getEnable() {
        return this.enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
