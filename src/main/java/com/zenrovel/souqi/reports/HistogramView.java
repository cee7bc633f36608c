/*
 * Draws a twelve-month bar chart on a Canvas: axes with a tick under each month slot, axis labels,
 * month numbers 1 to 12, value rulers on the vertical axis and one value-labelled pillar per entry
 * of the data array. The constructor scales every fixed margin by the screen's scaledDensity,
 * onSizeChanged derives the x-axis position and the tallest pillar height from the view height,
 * and onDraw then runs the draw steps in a fixed order on one shared Paint. setData supplies the
 * values and their maximum, which every ruler and pillar height is divided by, so rulers and
 * pillars are only drawn once that maximum is above zero.
 */
package com.zenrovel.souqi.reports;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.math.BigDecimal;

/**
 * Summary:月份报表视图
 */

public class HistogramView extends View
{
    /**
     * Summary:坐标轴的颜色
     */

    private static final int COLOR_COOR = 0xff878787;

    /**
     * Summary:柱体的颜色
     */

    private static final int COLOR_PILLARS = 0xff558ed5;

    /**
     * Summary:柱体上显示的值的颜色
     */

    private static final int COLOR_PILLARS_TEXT = 0xffe87d0f;

    /**
     * Summary:纵坐标轴距离视图左边的距离
     */

    private static final float LEFT = 50;

    /**
     * Summary:坐标线的高度
     */

    private static final float LINE_HEIGHT = 5;

    /**
     * Summary:坐标轴字体与视图的距离
     */

    private static final float MAGIN_BOTTOM = 25;

    /**
     * Summary:柱体高度最大时与PADDING_TOP的差
     */

    private static final float MAX_HEIGHT_PADDING_TOP = 30;

    /**
     * Summary:视图右边预留的宽度
     */

    private static final float PADDING_RIGHT = 36;

    /**
     * Summary:柱体高度最大时顶部预留的空间高度
     */

    private static final float PADDING_TOP = 20;

    /**
     * Summary:柱体上面显示的文字大小
     */

    private static final float TXT_PILLARS_SIZE = 9;

    /**
     * Summary:字体大小
     */

    private static final float TXT_SIZE = 14;

    /**
     * Summary:坐标轴的文字与轴的距离
     */

    private int mMarginBottom;

    /**
     * Summary:柱体最大高度
     */

    private int mMaxHeight;

    /**
     * Summary:存储最大值
     */

    private float mMax;

    /**
     * Summary:画笔
     */

    private Paint mPaint;

    /**
     * Summary:存储数据
     */

    private float[] mValues;
    /**
     * Summary:横坐标轴的y坐标
     */
    private int mBottom;

    /**
     * Scratch rectangle reused for every text measurement in a draw pass; each caller overwrites
     * it before reading it.
     */
    private Rect mTxtRect;

    /**
     * Scratch rectangle reused for each pillar in turn; only one pillar's bounds live in it at a
     * time.
     */
    private RectF mPillRect;

    /**
     * Summary:纵坐标轴的x坐标
     */

    private int mLeft;

    /**
     * Summary:坐标线高度
     */

    private int mlineH;

    /**
     * Summary:柱体最大高度顶部距离windows的
     */

    private int mPaddingTop;

    /**
     * Summary:视图右边预留的宽度
     */

    private int mPaddingRight;

    /**
     * Summary:柱体上的字体大小
     */

    private float mTxtPillarsSize;

    // 相对于月份的缩放比例
    private float scale = 1f;

    // 相对于月份的偏移
    private float scrollX = 0;

    boolean is = false;

    public HistogramView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // All pixel margins below are density-scaled once here, so layout math elsewhere works in
        // pixels.
        float density = getResources().getDisplayMetrics().scaledDensity;
        mMarginBottom = (int) (MAGIN_BOTTOM * density);
        mLeft = (int) (LEFT * density);
        mlineH = (int) (LINE_HEIGHT * density);
        mPaddingTop = (int) (PADDING_TOP * density);
        mPaddingRight = (int) (PADDING_RIGHT * density);
        mTxtPillarsSize = TXT_PILLARS_SIZE * density;
        mPaint = new Paint();
        mPaint.setTextSize(TXT_SIZE * density);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mTxtRect = new Rect();
        mPillRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The x-axis sits mMarginBottom above the view bottom, leaving a band for the month
        // numbers.
        mBottom = h - mMarginBottom;
        float density = getResources().getDisplayMetrics().scaledDensity;
        int paddingTop = (int) (MAX_HEIGHT_PADDING_TOP * density);
        // The tallest pillar tops out 30 scaled units below mPaddingTop, leaving room above it for
        // its value text and the vertical axis label.
        mMaxHeight = mBottom - mPaddingTop - paddingTop;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        long t = System.currentTimeMillis();

        // The axis colour stays set through the axes, ticks, axis labels and rulers; only the
        // month numbers and pillars switch colour after that.
        mPaint.setColor(COLOR_COOR);

        // 绘制坐标
        mPaint.setStrokeWidth(2);
        // 水平的
        canvas.drawLine(mLeft, mBottom, getWidth() - mPaddingRight, mBottom, mPaint);

        // 垂直的
        canvas.drawLine(mLeft, mPaddingTop, mLeft, mBottom, mPaint);

        drawCoordinate(canvas);

        mPaint.setStrokeWidth(1);
        // 绘制坐标轴上的文字

        drawCoordinateText(canvas);

        // The mMax > 0 check keeps drawRuler and drawPillar from dividing by zero; with no data,
        // or only values at or below zero, just the empty axes and months are drawn.
        if (mValues != null && mMax > 0)
        {
            // 绘制刻度
            drawRulers(canvas);
        }

        mPaint.setColor(Color.BLACK);

        // 绘月份
        drawMonths(canvas);

        if (mValues != null && mMax > 0)
        {
            // 绘制柱体
            mPaint.setColor(COLOR_PILLARS);
            drawPillars(canvas);
        }

        super.onDraw(canvas);
        Log.i("histogram", "t:" + (System.currentTimeMillis() - t));
    }

    /**
     * 绘制坐标刻度
     */
    private void drawCoordinate(Canvas canvas)
    {
        // 水平的坐标线
        int spaceW = (int) (getSpaceW() * scale);
        // Eleven ticks, each at the right edge of slots 0 to 10, separate the twelve month slots.
        for (int i = 0; i < 11; i++)
        {
            int x = (int) (scrollX + mLeft + spaceW * i);
            canvas.drawLine(x + spaceW, mBottom, x + spaceW, mBottom + mlineH, mPaint);
        }

    }

    /**
     * 绘制坐标轴上的文字
     */
    private void drawCoordinateText(Canvas c)
    {
        String text = "亿元";
        Rect bounds = mTxtRect;
        mPaint.getTextBounds(text, 0, text.length(), bounds);
        // The unit label is centred horizontally on the vertical axis and raised half its height
        // above the axis top.
        int tW = bounds.right - bounds.left;
        int tH = bounds.bottom - bounds.top;
        // 从坐标的左边，水平居中
        int tX = mLeft - tW / 2;
        int tY = mPaddingTop - tH / 2;
        c.drawText(text, tX, tY, mPaint);

        text = "月份";
        bounds = mTxtRect;
        mPaint.getTextBounds(text, 0, text.length(), bounds);
        tH = bounds.bottom - bounds.top;
        // The horizontal axis name starts 5 pixels past the axis end, inside the reserved right
        // padding.
        tX = getWidth() - mPaddingRight + 5;
        tY = mBottom + tH / 2;
        c.drawText(text, tX, tY, mPaint);

    }

    /**
     * 绘制月份
     */
    private void drawMonths(Canvas c)
    {
        // The slot width is scaled and the row is shifted by scrollX, the same way drawCoordinate
        // and drawPillars do it, so month numbers stay under their ticks and pillars.
        int spaceW = (int) (getSpaceW() * scale);
        for (int i = 0; i < 12; i++)
        {
            int x = (int) (scrollX + mLeft + spaceW * i);
            drawMonth(c, x, spaceW, i);
        }
    }

    /**
     * 绘制月份
     */
    private void drawMonth(Canvas c, int x, int w, int i)
    {
        String text = String.valueOf(i + 1);
        Rect bounds = mTxtRect;
        mPaint.getTextBounds(text, 0, text.length(), bounds);
        int tW = bounds.right - bounds.left;
        int tH = bounds.bottom - bounds.top;
        // 从坐标的左边，水平居中
        int tX = x + (w / 2 - tW / 2);
        // Vertically centres the number in the band below the axis: half the bottom margin plus
        // half the text height below mBottom.
        int tY = mBottom + (mMarginBottom / 2 + tH / 2);
        c.drawText(text, tX, tY, mPaint);
    }

    private void drawRulers(Canvas c)
    {
        // 保存字体大小
        float size = mPaint.getTextSize();
        // The ruler labels use the smaller pillar text size; the previous size is restored at the
        // end because later steps draw with it.
        mPaint.setTextSize(mTxtPillarsSize);

        // getSpace gives a power of ten no larger than the maximum; if that gives fewer than two
        // steps it is halved. For mMax 150 the step is 100, 150/100 is 1, so the step becomes 50.
        double s = getSpace(mMax);
        if ((int) (mMax / s) < 2)
        {
            s = s / 2;

        }
        BigDecimal b1 = new BigDecimal(s);

        // 刻度值
        float v;
        int i = 1;
        // Draws multiples of the step until one passes mMax, so one step above the maximum is
        // tried too. For mMax 150 and step 50 it draws 50, 100 and 150, then tries 200 and stops;
        // drawRuler skips any that would land above mPaddingTop.
        while (true)
        {
            BigDecimal b2 = new BigDecimal(i);
            // Each value is the step times i through BigDecimal, not a running sum, so it carries
            // no error added up from earlier steps.
            v = b1.multiply(b2).floatValue();
            drawRuler(c, v);

            if (v > mMax)
            {
                break;
            }

            i++;

        }

        // 恢复字体
        mPaint.setTextSize(size);
    }

    /**
     * 绘制刻度
     */
    private void drawRuler(Canvas c, float s)
    {
        // 最大高度
        int maxHeight = mMaxHeight;

        // The ruler's height is its share of mMax times mMaxHeight, the same ratio drawPillar
        // uses, so a ruler lines up with a pillar of that value.
        float ra = s / mMax;
        int y = (int) (mBottom - maxHeight * ra);
        if (y < mPaddingTop)
        {
            return;
        }
        c.drawLine(mLeft - mlineH, y, mLeft, y, mPaint);

        // 绘制刻度文字
        String text = removeTailZero(s);

        Rect bounds = mTxtRect;
        mPaint.getTextBounds(text, 0, text.length(), bounds);
        int tW = bounds.right - bounds.left;
        int tH = bounds.bottom - bounds.top;

        // The label is right-aligned 5 pixels to the left of the tick and vertically centred on
        // it.
        int tX = mLeft - mlineH - tW - 5;
        int tY = y + tH / 2;
        c.drawText(text, tX, tY, mPaint);

    }

    /**
     * 绘制每个柱体
     */
    private void drawPillars(Canvas c)
    {
        int spaceW = (int) (getSpaceW() * scale);
        for (int i = 0; i < mValues.length; i++)
        {
            int x = (int) (scrollX + mLeft + spaceW * i);
            drawPillar(c, x, spaceW, i);
        }

    }

    /**
     * Summary:绘制每个柱体
     * 
     */
    private void drawPillar(Canvas c, int x, int w, int i)
    {
        // 最大高度
        int maxHeight = mMaxHeight;
        // A pillar is one third of its slot wide and centred in it: for a 60-pixel slot it is 20
        // wide and starts 20 pixels into the slot.
        int pW = w / 3;
        // Negative values are drawn as zero height, but their own text is still printed.
        float ra = (mValues[i] > 0 ? mValues[i] : 0) / mMax;
        float pH = (int) (maxHeight * ra);
        RectF r = mPillRect;
        r.left = w / 2 - pW / 2 + x;
        r.right = r.left + pW;
        // The bottom is one pixel above the axis line so the pillar does not cover it.
        r.bottom = mBottom - 1;
        r.top = r.bottom - pH;
        c.drawRect(r, mPaint);

        // 绘制柱体上的文字
        int color = mPaint.getColor();
        float size = mPaint.getTextSize();
        mPaint.setColor(COLOR_PILLARS_TEXT);
        mPaint.setTextSize(mTxtPillarsSize);

        String text = removeTailZero(mValues[i]);

        Rect bounds = mTxtRect;
        mPaint.getTextBounds(text, 0, text.length(), bounds);
        int tW = bounds.right - bounds.left;

        int tX = x + (w / 2 - tW / 2);
        // The value text baseline sits 5 pixels above the pillar top.
        int tY = (int) (r.top - 5);
        c.drawText(text, tX, tY, mPaint);

        // 恢复颜色
        mPaint.setColor(color);
        mPaint.setTextSize(size);
    }

    /**
     * Summary:设置数据,必须要传
     * 
     */
    public void setData(float[] values)
    {
        // A null array is ignored, so the chart keeps its previous data.
        if (values == null)
        {
            return;
        }
        // The caller's array itself is kept, so drawing reads whatever it holds at the time; mMax
        // is only worked out again on the next setData.
        mValues = values;
        mMax = getMaxValue(mValues);
        invalidate();
    }

    /**
     * Summary:获取每一个格子的宽度
     * 
     */
    private int getSpaceW()
    {
        // The usable axis width is split into twelve slots with integer division, so any leftover
        // pixels sit at the right end.
        int w = (getWidth() - mLeft - mPaddingRight) / 12;
        return w;
    }

    /**
     * Summary:获取数据中的最大值
     * 
     */
    private float getMaxValue(float[] values)
    {
        // Starting at 0 means the result is never negative; an all-negative or empty array gives
        // 0.
        float max = 0;
        for (int i = 0; i < values.length; i++)
        {
            if (max < values[i])
            {
                max = values[i];
            }
        }
        return max;
    }

    /**
     * Summary:获取合适的刻度值
     */
    private double getSpace(double v)
    {
        double space = 1;
        // For values between 0 and 1 it finds the largest power of ten at or below v: for 0.035
        // the space reaches 100, where 3.5 is at least 1, and 0.01 is returned.
        if (v < 1d && v > 0d)
        {
            do
            {
                space = space * 10d;
            }
            while (space * v < 1d);
            return 1d / space;
        }
        else
        {
            // Otherwise it grows space until v/space is at most 1 and returns one power lower: for
            // 350 the space reaches 1000 and 100 is returned.
            do
            {
                space = space * 10d;
            }
            while (v / space > 1d);
            return space / 10d;
        }
    }

    /**
     * 
     * Summary:获取浮点数的最简写法，如1.50(string)=>1.5(string)，1.0(string)=>1(string)
     *
     */
    public String removeTailZero(float num)
    {
        String s = String.valueOf(num);
        int len = s.length();
        int i = 0;
        // Counts trailing '0' characters; if a '.' is left at the end it is dropped too. "2.0"
        // counts one zero, finds '.' and returns "2"; "12.5" counts none and is returned whole.
        for (; i < len && s.charAt(len - 1 - i) == '0'; i++)
        {
        }
        if (s.charAt(len - i - 1) == '.')
        {
            return s.substring(0, len - i - 1);
        }
        return s.substring(0, len - i);
    }

}
