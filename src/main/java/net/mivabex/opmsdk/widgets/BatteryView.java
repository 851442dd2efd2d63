/*
 * Draws a battery icon sized to the view: a white rounded outline, a white terminal nub on the
 * right, and an inner bar whose width and colour follow the stored level. setPower stores the
 * level and asks for a redraw, and onDraw reads it on the next frame.
 */
package net.mivabex.opmsdk.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电池电量: a battery outline filled to the level (red at 20 % and below).
 */
public class BatteryView extends View {
    /**
     * One Paint is reused for every shape, so onDraw sets style, width and colour again before
     * each shape that needs them.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Starts at 0, so the bar is empty and red until setPower is called.
     */
    private int power;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * level in percent, clamped to 0..100.
     */
    public void setPower(int power) {
        // Clamps before storing, so setPower(150) keeps 100 and setPower(-5) keeps 0.
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    public int getPower() {
        return power;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the height but never under 1 px, and the nub takes a twelfth of
        // the width; for a 120x40 view that gives stroke 4 and cap 10.
        float w = getWidth(), h = getHeight(), stroke = Math.max(1f, h / 10f), cap = w / 12f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        // Insetting by half the stroke keeps the whole line inside the view; at 120x40 the outline
        // runs from (2,2) to (108,38).
        rect.set(stroke / 2, stroke / 2, w - cap - stroke / 2, h - stroke / 2);
        canvas.drawRoundRect(rect, stroke, stroke, paint);
        paint.setStyle(Paint.Style.FILL);
        // The nub spans the middle third of the height and is drawn before the colour changes, so
        // it stays white.
        canvas.drawRect(w - cap, h / 3, w, h * 2 / 3, paint);
        paint.setColor(power <= 20 ? Color.RED : Color.GREEN);
        float inner = w - cap - 2 * stroke;
        // At 120x40, inner is 102 and the bar runs from 6 to 6 + 98 * power / 100, which is 55 at
        // 50 % and 104 at 100 %, leaving a 2 px gap inside the outline on every side.
        canvas.drawRect(stroke * 1.5f, stroke * 1.5f, stroke * 1.5f + (inner - stroke) * power / 100f, h - stroke * 1.5f, paint);
    }
}
