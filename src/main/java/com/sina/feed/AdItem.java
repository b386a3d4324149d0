/*
 * Holds one ad's parsed string fields, tied at construction to the AdList it came from; every
 * other field stays null until set.
 */
package com.sina.feed;

/**
 * 广告条目数据
 */
public class AdItem {
    //所属的广告列表
    public final AdList list;
    public String id;
    public String name;
    public String icon;
    public String intro;
    public String packageName;
    public String appUrl;
    public String bigPic;
    public String isLock;

    public AdItem(AdList list) {
        this.list = list;
    }
}
