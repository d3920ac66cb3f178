package com.calbetec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Progress ring of SmartActivity's smart-config dialog: a ring of the given radius and stroke, an
 * arc over it for the progress out of mTotalProgress, and a text in the middle.
 */
public class CircleProgressBar extends View {

    /**
     * The progress at which the ring is full. SmartActivity adds 100 every 100 ms, so 60000 fills
     * it in the 60 s that smart config runs.
     */
    public int mTotalProgress = 60000;
    int mProgress = 0;

    private int mRadius;
    private int mStroke;
    private String mText = "";
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgressBar(Context context) {
        super(context);
    }

    public void setRadiusStroke(int radius, int stroke, String text) {
        mRadius = radius;
        mStroke = stroke;
        mText = text;
        invalidate();
    }

    // Called from SmartActivity's progress thread, so it redraws through postInvalidate.
    public void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2.0f;
        float y = getHeight() / 2.0f;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStroke);
        mPaint.setColor(Color.GRAY);
        canvas.drawCircle(x, y, mRadius, mPaint);
        mPaint.setColor(0xffe64a19);
        RectF oval = new RectF(x - mRadius, y - mRadius, x + mRadius, y + mRadius);
        canvas.drawArc(oval, -90, 360.0f * mProgress / mTotalProgress, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(mStroke / 2.0f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mText, x, y, mPaint);
    }
}
