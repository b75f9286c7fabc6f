// Stand-in for Android-PickerView's com.contrarywind.view.WheelView: a vertical wheel of items, the current one
// centred between two lines and highlighted; drag, fling or tap a row to choose.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class WheelView extends View {
    private static final int VISIBLE_ROWS = 7;

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private List<?> items;
    private int current;
    private float offset, downY, lastY;
    private boolean moved;
    private VelocityTracker velocity;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFD5D5D5);
        setTextSize(18);
    }

    public void setTextSize(float sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the items, keeping the current index (clamped) without telling the listener. */
    public void setItems(List<?> items, int currentItem) {
        this.items = items;
        current = Math.max(0, Math.min(currentItem, size() - 1));
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int index) {
        select(index);
    }

    private int size() {
        return items == null ? 0 : items.size();
    }

    private float rowHeight() {
        return paint.getTextSize() * 2f;
    }

    private String text(int i) {
        Object item = items.get(i);
        if (item instanceof IPickerViewData) {
            String s = ((IPickerViewData) item).getPickerViewText();
            return s == null ? "" : s;
        }
        return String.valueOf(item);
    }

    private void select(int index) {
        index = Math.max(0, Math.min(index, size() - 1));
        offset = 0;
        invalidate();
        if (index == current || index < 0) return;
        current = index;
        if (listener != null) listener.onItemSelected(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (VISIBLE_ROWS * rowHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = rowHeight(), cy = getHeight() / 2f, pos = current * h + offset;
        canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, linePaint);
        canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, linePaint);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < size(); i++) {
            float y = cy + i * h - pos;
            if (y < -h || y > getHeight() + h) continue;
            paint.setColor(Math.abs(y - cy) < h / 2 ? 0xFF2A2A2A : 0xFFA8A8A8);
            canvas.drawText(text(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (size() == 0) return false;
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(e);
        float h = rowHeight();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = e.getY();
                moved = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset = Math.max(-current * h, Math.min(offset + lastY - e.getY(), (size() - 1 - current) * h));
                lastY = e.getY();
                if (Math.abs(e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) moved = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float pos = current * h + offset;
                if (!moved && e.getActionMasked() == MotionEvent.ACTION_UP) {
                    pos += e.getY() - getHeight() / 2f;
                } else if (moved) {
                    velocity.computeCurrentVelocity(1000);
                    pos -= velocity.getYVelocity() * 0.3f;
                }
                velocity.recycle();
                velocity = null;
                select(Math.round(pos / h));
                break;
        }
        return true;
    }
}
