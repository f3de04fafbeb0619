/*
 * Describes a theme by its file name plus two flags, VIP and checked, each read through an
 * is-style getter and written through a plain setter. The no-argument constructor leaves the name
 * null and both flags false.
 */
package com.belrinor.remind.entry;

public class ThemeItem {
    private String fileName;
    private boolean isVip;
    private boolean isChecked;
    
    public ThemeItem(){}
    
    public ThemeItem(String fileName, boolean isVip, boolean isChecked) {
        this.fileName = fileName;
        this.isVip = isVip;
        this.isChecked = isChecked;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public String getFileName() {
        return fileName;
    }
    
    public void setVip(boolean vip) {
        isVip = vip;
    }
    
    public boolean isVip() {
        return isVip;
    }
    
    public void setChecked(boolean checked) {
        isChecked = checked;
    }
    
    public boolean isChecked() {
        return isChecked;
    }
    
    @Override
    public String toString() {
        // Prints the flags after the quoted file name, as ThemeItem{fileName='a.png',
        // isVip=true,isChecked=false}, with no space before isChecked.
        return "ThemeItem{" +
                "fileName='" + fileName + '\'' +
                ", isVip=" + isVip +
                "," +
                "isChecked=" + isChecked +
                '}';
    }
}
