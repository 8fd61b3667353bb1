package com.dravivia.doorbell.widget.SectorZoneView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ren68.rexing.R;

/**
 * The motion detector's field seen from above: a half circle whose centre, the detector, is the
 * middle of the view's left edge, so the view is half as wide as it is tall. The chosen zone, from
 * angle start to angle end (see SectorZoneBuilder) and out to a share of the radius, is filled.
 */
public class MotionDetectionZoneView extends View {
    private final Paint fieldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint zonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    float start;
    float end;
    /** Share of the radius that the zone reaches, 0 to 1. */
    float radius = 1f;

    public MotionDetectionZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = getResources().getColor(R.color.colorPrimary);
        fieldPaint.setColor(color);
        fieldPaint.setAlpha(40);
        zonePaint.setColor(color);
        zonePaint.setAlpha(170);
    }

    public void setZone(float start, float end) {
        this.start = start;
        this.end = end;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight() / 2f);
        float cy = getHeight() / 2f;
        oval.set(-r, cy - r, r, cy + r);
        canvas.drawArc(oval, -90, 180, true, fieldPaint);
        float zone = r * radius;
        oval.set(-zone, cy - zone, zone, cy + zone);
        canvas.drawArc(oval, start, end - start, true, zonePaint);
    }
}
