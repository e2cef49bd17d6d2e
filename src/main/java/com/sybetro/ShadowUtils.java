/*
 * Gives a view a raised look: 2dp elevation plus 1dp translationZ, and on Lollipop and newer an
 * outline shaped as a rounded rectangle with 6dp corners, so the shadow follows that shape.
 */
package com.sybetro;

import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;

import com.welranex.utils.SizeUtils;

/**
 * Description： 添加阴影的工具
 */
public class ShadowUtils {

    /**
     * 设置圆角矩形阴影
     * @param target 要设置阴影的控件
     */
    public static void setRoundRectShadow( View target){

        //设置z轴阴影的高度
        ViewCompat.setElevation(target, SizeUtils.dp2px(2));
        //设置z轴方向的平移距离
        ViewCompat.setTranslationZ(target,SizeUtils.dp2px(1));


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            // The outline reads target's measured size each time it is requested, so it follows
            // the view's current measured size; before the first measure both sizes are 0.
            target.setOutlineProvider(new ViewOutlineProvider() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {

                    //通过获得目标控件的宽高定义了阴影的宽高，4个数分别是左上右下的坐标，最后是圆角的半径
                    outline.setRoundRect(0,0,target.getMeasuredWidth(),
                            target.getMeasuredHeight(),SizeUtils.dp2px(6));
                }
            });
        }

    }
}
