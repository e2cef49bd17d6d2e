/*
 * Draws a filled circle in a configurable colour with one character centred on it. The constructor
 * reads the colour and the text from styled attributes and keeps only the first character, or a
 * default character when the text is empty. It then builds both paints in init. onDraw uses those
 * paints and the reused bounds rectangle, and the two setters change the stored colour or
 * character later.
 */
package com.welranex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.welranex.financepay.R;

public class ImageTextView extends View {

    private Paint paint;
    private int imageColor;
    private static final int DEFAULT_IMAGE_COLOR = 0xfff2725e;

    private String imageText;
    private static final String DEFAULT_TEXT = "吉";
    private static final int DEFAULT_TEXT_COLOR = 0xffffffff;


    private Paint textPaint;
    private Rect bounds;



    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //获取属性集合，即values文件夹下attrs.xml中配置的自定义属性
        TypedArray typedAttr = context.obtainStyledAttributes(attrs,R.styleable.ImageTextView,defStyleAttr,0);

        // Indexes 0 and 1 are positions in the ImageTextView styleable array. The colour falls
        // back to DEFAULT_IMAGE_COLOR when the attribute is absent.
        imageColor = typedAttr.getColor(0,DEFAULT_IMAGE_COLOR);

        String text = typedAttr.getString(1);

        if (TextUtils.isEmpty(text)){
            imageText = DEFAULT_TEXT;
        }else {
            // Only the first char is kept, so "AB" becomes "A".
            imageText = text.substring(0,1);
        }

        typedAttr.recycle();//回收

        // init must run after the attributes are read, because the circle paint takes imageColor
        // when it is created.
        init(context);

    }


    private void init(Context context) {
        paint = new Paint();
        paint.setColor(imageColor);// 指定位图绘制的颜色
        paint.setStrokeJoin(Paint.Join.ROUND);// 设置外边缘
        paint.setStrokeCap(Paint.Cap.ROUND);// 形状
        paint.setStrokeWidth(3);// 画笔粗细
        paint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setStrokeWidth(5);
        // 20sp is converted with the display's scaledDensity, so the text size follows the user's
        // font scale setting.
        int textSize = sp2px(context,20);
        textPaint.setTextSize(textSize);
        textPaint.setColor(DEFAULT_TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.LEFT);
        bounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制圆形
        canvas.drawCircle(getWidth()/2, getHeight()/2,getWidth()/2,paint);
        //绘制文字
        textPaint.getTextBounds(imageText, 0, imageText.length(), bounds);

        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();

        // Centres the text box vertically. bottom - top is the box height (top is negative), half
        // the leftover height goes above it, and subtracting top moves down to the baseline.
        // Example: height 100, top -20, bottom 5 gives (100 - 5 - 20) / 2 + 20 = 37 + 20 = 57.
        int baseline = (getMeasuredHeight() - fm.bottom + fm.top)/2 - fm.top;


        // With LEFT alignment, x is the glyph's left edge, so half the measured bounds width is
        // subtracted to centre it horizontally.
        canvas.drawText(imageText,getMeasuredWidth()/2-bounds.width()/2, baseline,textPaint);
        super.onDraw(canvas);

    }

    public void setImageColor(int imageColor) {
        this.imageColor = imageColor;
        // The paint is updated in place, so the new colour appears the next time the view is
        // drawn.
        paint.setColor(imageColor);
    }

    public void setImageText(String imageText1) {

        if (TextUtils.isEmpty(imageText1)){
            imageText = DEFAULT_TEXT;
        }else {
            imageText = imageText1.substring(0,1);
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. Example: 20sp at scaledDensity
     * 2.625 gives 52.5 + 0.5 = 53.
     */
    public int sp2px(Context context, float spValue){
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
