// Stand-in for Android-PickerView's OptionsPickerView: up to three WheelViews in a dialog at the bottom of the
// screen, either the app's layout (setLayoutRes; wheels are its ids options1..options3) or a built-in one with
// 取消 / title / 确定 over three wheels. Lists are linked (setPicker) or independent (setNPicker).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.view.WheelView;

import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder b;
    private final Context context;
    private final Dialog dialog;
    private final WheelView[] wheels = new WheelView[3];
    private List<?> items1, items2, items3;
    private boolean linked;
    private View clickView;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        b = builder;
        context = builder.context;
        View root;
        if (b.layoutRes != 0) {
            root = LayoutInflater.from(context).inflate(b.layoutRes, new FrameLayout(context), false);
            for (int i = 0; i < 3; i++) wheels[i] = root.findViewById(id("options" + (i + 1)));
            if (b.customListener != null) b.customListener.customLayout(root);
        } else {
            root = defaultLayout();
        }
        for (int i = 0; i < 3; i++) {
            if (wheels[i] == null) continue;
            final int wheel = i;
            wheels[i].setTextSize(b.textSize);
            wheels[i].setOnItemSelectedListener(index -> onWheelChanged(wheel));
        }
        // The picker always sits in a Dialog here, whereas the library adds it to the activity's
        // decor view unless isDialog is set.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int id(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private View defaultLayout() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button("取消", "btnCancel"), title = button(b.title, "tvTitle"), submit = button("确定", "btnSubmit");
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        cancel.setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            clickView = v;
            returnData();
            dismiss();
        });
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            wheels[i] = new WheelView(context);
            int wheelId = id("options" + (i + 1));
            if (wheelId != 0) wheels[i].setId(wheelId);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(bar);
        root.addView(row);
        return root;
    }

    private TextView button(String text, String idName) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        if (id(idName) != 0) view.setId(id(idName));
        return view;
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    /** Linked lists: options2Items.get(o1) is the second wheel, options3Items.get(o1).get(o2) the third. */
    public void setPicker(List<T> options1Items, List<?> options2Items, List<?> options3Items) {
        linked = true;
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        fill(b.option1, b.option2, b.option3);
    }

    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        linked = false;
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        fill(b.option1, b.option2, b.option3);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        b.setSelectOptions(option1, option2, option3);
        fill(option1, option2, option3);
    }

    private int current(int wheel) {
        return wheels[wheel] == null || wheels[wheel].getVisibility() != View.VISIBLE ? 0 : wheels[wheel].getCurrentItem();
    }

    private List<?> list(int wheel) {
        if (wheel == 0) return items1;
        if (!linked) return wheel == 1 ? items2 : items3;
        List<?> l = wheel == 1 ? items2 : items3;
        if (l == null || current(0) >= l.size()) return null;
        l = (List<?>) l.get(current(0));
        if (wheel == 2 && l != null) l = current(1) < l.size() ? (List<?>) l.get(current(1)) : null;
        return l;
    }

    private void fill(int... options) {
        for (int i = 0; i < 3; i++) show(i, options[i]);
    }

    private void show(int wheel, int option) {
        if (wheels[wheel] == null) return;
        List<?> l = list(wheel);
        wheels[wheel].setVisibility(l == null ? View.GONE : View.VISIBLE);
        wheels[wheel].setItems(l, option);
    }

    private void onWheelChanged(int wheel) {
        if (linked) {
            for (int i = wheel + 1; i < 3; i++) show(i, b.restoreItem ? 0 : current(i));
        }
        if (b.changeListener != null) b.changeListener.onOptionsSelectChanged(current(0), current(1), current(2));
    }

    /** Reports the wheels' current items to the OnOptionsSelectListener. */
    public void returnData() {
        if (b.selectListener != null) b.selectListener.onOptionsSelect(current(0), current(1), current(2), clickView);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
