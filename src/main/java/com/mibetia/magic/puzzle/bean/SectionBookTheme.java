/*
 * Groups a list of SectionBookResp.ResultBean items under one theme, identified by themeId,
 * themeName and themeNo. Getters and setters do no checks, and the list is stored and returned by
 * reference.
 */
package com.mibetia.magic.puzzle.bean;

import java.util.List;

public class SectionBookTheme {
    private String themeId;
    private List<SectionBookResp.ResultBean> list;

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    /**
     * Declared between accessors; field order has no effect here.
     */
    private String themeName;

    public String getThemeId() {
        return themeId;
    }

    public String getThemeNo() {
        return themeNo;
    }

    public void setThemeNo(String themeNo) {
        this.themeNo = themeNo;
    }

    private String themeNo;


    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public List<SectionBookResp.ResultBean> getList() {
        return list;
    }

    public void setList(List<SectionBookResp.ResultBean> list) {
        this.list = list;
    }
}
