/*
 * Lays out a RelativeLayout as a square whose side equals the width it is given.
 */
package com.welranex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context, AttributeSet attrs,
								int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a width spec of exactly 300 and a wrap height, both dimensions become 300 EXACTLY,
		// so the view and its children measure 300x300.
		int measureWidth = getDefaultSize(0, widthMeasureSpec);
		int measureHeight = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(measureWidth, measureHeight);
		int childWidthSize = getMeasuredWidth();//获取宽度
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
				MeasureSpec.EXACTLY);//生成强制高度值（使高度和宽度一致）
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
