/*
 * Adds nine point images to the grid at run time and follows one touch stroke at a time. Down
 * clears and starts a stroke, move adds points under the finger, up adds the last point and passes
 * the pattern to onGestureFinish, and cancel discards the stroke. A pattern is the string of point
 * numbers in drawing order. onGestureFinish uses firstPattern as a two-stage state: the first
 * valid stroke is kept, and a second equal stroke is saved and closes the screen with RESULT_OK.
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
 * 设置手势密码：在九宫格上连续绘制两次相同的手势（至少连接4个点），
 * 手势存入 "lock"，并把 "手势密码" 置为 "Y"
 */
public class CreateGesturePasswordActivity extends BaseActivity {

    /**
     * The check uses this constant, but the tip texts give 4 as fixed text.
     */
    private static final int MIN_POINT = 4;
    private TextView tv_gesture_tip;
    private GridLayout gl_gesture;
    /**
     * The entry at index i is point number i + 1, following the order of the children in the grid.
     */
    private ImageView[] points = new ImageView[9];
    /**
     * 当前正在绘制的手势，记录依次连接的点的序号 1~9
     */
    private StringBuilder drawing = new StringBuilder();
    /**
     * 第一次绘制的手势，为空表示还在第一次绘制
     */
    private String firstPattern = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_gesture_password);
        setTitle("设置手势密码");
        showBackImage(true);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        tv_gesture_tip = (TextView) findViewById(R.id.tv_gesture_tip);
        tv_gesture_tip.setText("请绘制手势密码，至少连接4个点");
        gl_gesture = (GridLayout) findViewById(R.id.gl_gesture);
        // Each point is 60 dp square with 15 dp margins on all sides.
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
                        selectPoint(event.getX(), event.getY());
                        // The highlights are cleared after every finished stroke, so each attempt
                        // starts from blank points.
                        onGestureFinish(drawing.toString());
                        clearPoints();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        clearPoints();
                        break;
                }
                // Returning true keeps the grid receiving the move and up events of the stroke.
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
            // Touch coordinates and child bounds are both relative to the grid; the margin gaps
            // between points match nothing.
            if (x >= point.getLeft() && x <= point.getRight() && y >= point.getTop() && y <= point.getBottom()) {
                String number = String.valueOf(i + 1);
                // Numbers are single digits, so indexOf tests whether that point is already in the
                // pattern; a stroke over 1, 2, 3, 2, 5 gives "1235".
                if (drawing.indexOf(number) < 0) {
                    drawing.append(number);
                    point.setImageResource(R.mipmap.select_bg);
                }
                // The bounds of two points do not overlap, so the search stops at the first hit.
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
        // A stroke that touched no point is ignored and does not reset the first stage.
        if (pattern.length() == 0) {
            return;
        }
        // A pattern such as "123" is rejected without clearing firstPattern, so a second-stage
        // attempt can be retried.
        if (pattern.length() < MIN_POINT) {
            tv_gesture_tip.setText("至少连接4个点，请重新绘制");
            return;
        }
        if (firstPattern.length() == 0) {
            firstPattern = pattern;
            tv_gesture_tip.setText("请再次绘制手势密码");
        } else if (firstPattern.equals(pattern)) {
            PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
            // The pattern is stored under "lock" as the digit string itself.
            preferencesUtils.put("lock", pattern);
            preferencesUtils.put("手势密码", "Y");
            showToast("手势密码设置成功");
            setResult(RESULT_OK, getIntent());
            release();
            finish();
        } else {
            // A mismatch returns to the first stage, so both strokes must be drawn again.
            firstPattern = "";
            tv_gesture_tip.setText("与上次绘制不一致，请重新绘制");
        }
    }
}
