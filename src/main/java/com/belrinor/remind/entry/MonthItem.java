/*
 * Adds to RemindItem a toggle that flips the checked flag and returns the new value.
 */
package com.belrinor.remind.entry;

public class MonthItem extends RemindItem {
    public MonthItem() {
        super();
    }
    
    public boolean toggleChecked() {
        boolean check = !getChecked();
        setChecked(check);
        return check;
    }
}
