// Stand-in for badgeview's q.rorbin.badgeview.QBadgeView: a view laid over its target in the target parent's
// overlay, drawing a filled circle with the number at the corner that the gravity names (nothing at 0).
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The badge does not respond to touch, so it lacks the drag-to-dismiss that the library's badge
 * offers.
 */
public class QBadgeView extends View implements Badge, View.OnLayoutChangeListener {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG), circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number, gravity = Gravity.END | Gravity.TOP;
    private float offsetX, offsetY;
    private View target;

    public QBadgeView(Context context) {
        super(context);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(px(11, TypedValue.COMPLEX_UNIT_SP));
        circlePaint.setColor(0xFFE84E40);
        offsetX = offsetY = px(1, TypedValue.COMPLEX_UNIT_DIP);
    }

    private float px(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? px(size, TypedValue.COMPLEX_UNIT_SP) : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        circlePaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? px(offsetX, TypedValue.COMPLEX_UNIT_DIP) : offsetX;
        this.offsetY = isDpValue ? px(offsetY, TypedValue.COMPLEX_UNIT_DIP) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge bindTarget(View targetView) {
        // The badge is added to the parent's overlay. The library instead replaces the target in
        // its parent with a container that holds both the target and the badge.
        if (target != targetView) {
            if (target != null) target.removeOnLayoutChangeListener(this);
            target = targetView;
            ((ViewGroup) targetView.getParent()).getOverlay().add(this);
            targetView.addOnLayoutChangeListener(this);
        }
        place();
        return this;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        place();
    }

    private void place() {
        layout(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (number == 0) return;
        String text = number > 99 ? "99+" : number < 0 ? "" : String.valueOf(number);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Text wider than the font height makes the circle larger here, whereas the library
        // stretches a wide badge into a rounded rectangle.
        float h = fm.descent - fm.ascent, r = Math.max(h, textPaint.measureText(text) + h / 2) / 2;
        int g = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        float cx = (g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? offsetX + r
                : (g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? getWidth() / 2f : getWidth() - offsetX - r;
        float cy = (g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? offsetY + r
                : (g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL ? getHeight() / 2f : getHeight() - offsetY - r;
        canvas.drawCircle(cx, cy, r, circlePaint);
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
