/*
 * Pairs an Android Ringtone with a checked flag. The no-argument constructor leaves the ringtone
 * null and the flag false; both can be set later.
 */
package com.belrinor.remind.entry;

import android.media.Ringtone;

public class RingItem {
    private Ringtone ring;
    private boolean checked;
    
    public RingItem(){}
    
    public RingItem(Ringtone ring, boolean checked) {
        this.ring = ring;
        this.checked = checked;
    }
    
    public void setRing(Ringtone ring) {
        this.ring = ring;
    }
    
    public Ringtone getRing() {
        return ring;
    }
    
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    
    public boolean isChecked() {
        return checked;
    }
}
