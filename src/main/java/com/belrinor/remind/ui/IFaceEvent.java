/*
 * Callbacks a host activity implements so that list screens can ask it to remove an item or open
 * its detail by position.
 */
package com.belrinor.remind.ui;

public interface IFaceEvent {
    void removeItem(int pos);
    void gotoDetail(int pos);
}
