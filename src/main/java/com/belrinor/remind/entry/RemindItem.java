/*
 * Holds a title and a checked flag with plain accessors; the flag starts false until set, or until
 * MonthItem toggles it.
 */
package com.belrinor.remind.entry;

public class RemindItem {
    private boolean checked;
    private String title;
    
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    
    public boolean getChecked() {
        return checked;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }
}
