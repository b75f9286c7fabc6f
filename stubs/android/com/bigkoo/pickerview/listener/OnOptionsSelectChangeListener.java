// Stand-in for Android-PickerView's OnOptionsSelectChangeListener: called whenever a wheel settles on another item.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
