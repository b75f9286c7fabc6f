// Stand-in for Android-PickerView's OptionsPickerBuilder: collects what the app sets and builds an OptionsPickerView.
// Colour and label setters only style the real picker; they are accepted and not applied.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    public final Context context;
    public final OnOptionsSelectListener selectListener;
    public OnOptionsSelectChangeListener changeListener;
    public CustomListener customListener;
    public int layoutRes, textSize = 18, option1, option2, option3;
    public String title = "";
    public boolean restoreItem;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    public OptionsPickerBuilder setLayoutRes(int res, CustomListener listener) {
        layoutRes = res;
        customListener = listener;
        return this;
    }

    public OptionsPickerBuilder setOptionsSelectChangeListener(OnOptionsSelectChangeListener listener) {
        changeListener = listener;
        return this;
    }

    public OptionsPickerBuilder setTitleText(String text) {
        title = text;
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int sp) {
        textSize = sp;
        return this;
    }

    public OptionsPickerBuilder setSelectOptions(int o1, int o2, int o3) {
        option1 = o1;
        option2 = o2;
        option3 = o3;
        return this;
    }

    /** On a linked picker, a change of an upper wheel puts the lower wheels back to their first item. */
    public OptionsPickerBuilder isRestoreItem(boolean restore) {
        restoreItem = restore;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int color) {
        return this;
    }

    public OptionsPickerBuilder setBgColor(int color) {
        return this;
    }

    public OptionsPickerBuilder setTitleBgColor(int color) {
        return this;
    }

    public OptionsPickerBuilder setTitleColor(int color) {
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int color) {
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int color) {
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        return this;
    }

    public OptionsPickerBuilder isCenterLabel(boolean centerLabel) {
        return this;
    }

    public OptionsPickerBuilder setOutSideColor(int color) {
        return this;
    }

    /**
     * The library's builder passes a separate PickerOptions object to the picker; this stub passes
     * itself, so OptionsPickerView reads the public fields above.
     */
    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}
