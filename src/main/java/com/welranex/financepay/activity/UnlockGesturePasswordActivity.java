/*
 * Builds nine point views in a GridLayout and follows one touch stroke over them. A press clears
 * and starts over, each move adds the point under the finger, and lifting adds the last point and
 * compares the digit sequence with the stored "lock" string. A match returns RESULT_OK with
 * result="true" on the launching intent and finishes; a mismatch only changes the tip so the user
 * can draw again.
 */
package com.welranex.financepay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.SizeUtils;

/**
 * 手势密码解锁：绘制的手势与设置时存入 "lock" 的一致，则带回 result="true"
 */
public class UnlockGesturePasswordActivity extends BaseActivity {

    private TextView tv_gesture_tip;
    private GridLayout gl_gesture;
    /**
     * The point at index i stands for the digit i + 1 in the gesture string.
     */
    private ImageView[] points = new ImageView[9];
    /**
     * 当前正在绘制的手势，记录依次连接的点的序号 1~9
     */
    private StringBuilder drawing = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_gesture_password);
        setTitle("手势密码");
        showBackImage(true);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        tv_gesture_tip = (TextView) findViewById(R.id.tv_gesture_tip);
        tv_gesture_tip.setText("请绘制手势密码");
        gl_gesture = (GridLayout) findViewById(R.id.gl_gesture);
        // Point size and margin are given in dp and converted to pixels.
        int size = SizeUtils.dp2px(this, 60);
        int margin = SizeUtils.dp2px(this, 15);
        for (int i = 0; i < points.length; i++) {
            ImageView point = new ImageView(this);
            point.setImageResource(R.mipmap.noselect_bg);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            gl_gesture.addView(point, params);
            points[i] = point;
        }
        gl_gesture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下时从头开始，按下的点和移动经过的点一样计入
                        clearPoints();
                    case MotionEvent.ACTION_MOVE:
                        selectPoint(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        // The final point is added before the check, and the grid is cleared
                        // whether or not the gesture matched.
                        selectPoint(event.getX(), event.getY());
                        onGestureFinish(drawing.toString());
                        clearPoints();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        clearPoints();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 手指经过的点加入手势，同一个点只连一次
     */
    private void selectPoint(float x, float y) {
        for (int i = 0; i < points.length; i++) {
            ImageView point = points[i];
            // Both the point bounds and the touch coordinates are relative to gl_gesture. A touch
            // in a margin hits nothing, and the first point that contains the touch ends the
            // search.
            if (x >= point.getLeft() && x <= point.getRight() && y >= point.getTop() && y <= point.getBottom()) {
                String number = String.valueOf(i + 1);
                // Each digit is one character, so indexOf finds repeats exactly: with "157" drawn,
                // passing over point 5 again adds nothing.
                if (drawing.indexOf(number) < 0) {
                    drawing.append(number);
                    point.setImageResource(R.mipmap.select_bg);
                }
                return;
            }
        }
    }

    private void clearPoints() {
        drawing.setLength(0);
        for (ImageView point : points) {
            point.setImageResource(R.mipmap.noselect_bg);
        }
    }

    private void onGestureFinish(String pattern) {
        // A stroke that touched no point is ignored, and the tip text is left as it was.
        if (pattern.length() == 0) {
            return;
        }
        // Reads "lock" from the default preferences instance, not shareName; the stored value must
        // use the same digit-string format.
        if (pattern.equals(PreferencesUtils.getInstance(this).get("lock"))) {
            getIntent().putExtra("result", "true");
            setResult(RESULT_OK, getIntent());
            release();
            finish();
        } else {
            tv_gesture_tip.setText("手势密码错误，请重新绘制");
        }
    }
}
