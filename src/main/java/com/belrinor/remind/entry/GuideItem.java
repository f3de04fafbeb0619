/*
 * Pairs an image resource id with its description text; either can be given to the constructor or
 * set later.
 */
package com.belrinor.remind.entry;

public class GuideItem {
    private int resId; //图片资源id
    private String desc; //描述
    
    public GuideItem(){}
    
    public GuideItem(int resId, String desc) {
        this.resId = resId;
        this.desc = desc;
    }
    
    public void setResId(int resId) {
        this.resId = resId;
    }
    
    public int getResId() {
        return resId;
    }
    
    public void setDesc(String desc) {
        this.desc = desc;
    }
    
    public String getDesc() {
        return desc;
    }
    
    @Override
    public String toString() {
        // Prints as GuideItem{resId=…, desc='…'} with desc in single quotes, and a null desc
        // prints as 'null'.
        return "GuideItem{" +
                "resId=" + resId +
                ", desc='" + desc + '\'' +
                '}';
    }
}
