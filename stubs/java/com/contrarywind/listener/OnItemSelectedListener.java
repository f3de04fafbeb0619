package com.contrarywind.listener;

/**
 * Stand-in for Android-PickerView's wheel listener (com.contrarywind, not served by any registry).
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
