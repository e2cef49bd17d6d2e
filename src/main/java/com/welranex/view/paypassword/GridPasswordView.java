/*
 * Stacks a row of six equal bordered boxes under a full-size EditText in a FrameLayout. The
 * EditText has transparent text and background and no cursor, so only the boxes are seen while it
 * still takes the taps and keyboard input. Its text watcher is the single path from input to
 * output: after every edit it redraws the dots and notifies the listener.
 */
package com.welranex.view.paypassword;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six boxes for a numeric pay password. A transparent field over the boxes takes the digits
 * (tapping anywhere opens the number keyboard); each typed digit shows as a dot in its box.
 * OnPasswordChangedListener hears every change, and onMaxLength when the sixth digit is typed.
 */
public class GridPasswordView extends FrameLayout {

    private static final int PASSWORD_LENGTH = 6;

    public interface OnPasswordChangedListener {
        /**
         * @param psw the digits typed so far
         */
        void onChanged(String psw);

        /**
         * @param psw all six digits
         */
        void onMaxLength(String psw);
    }

    private final TextView[] boxes = new TextView[PASSWORD_LENGTH];
    private final EditText input;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke((int) density, Color.LTGRAY);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            box.setTextColor(Color.BLACK);
            // Each box gets its own drawable made from the shared constant state, not one instance
            // set on six views.
            box.setBackground(border.getConstantState().newDrawable());
            // Zero width with weight 1 splits the row evenly into six boxes, each 48dp high.
            row.addView(box, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
            boxes[i] = box;
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        // Number class with the password variation, so the keyboard offers digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Caps input at six, so psw.length() never exceeds PASSWORD_LENGTH in the watcher.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        input.setTextColor(Color.TRANSPARENT);
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        // With long press off, no selection menu appears over the hidden text.
        input.setLongClickable(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                for (int i = 0; i < PASSWORD_LENGTH; i++) {
                    // Box i shows a dot while i is below the length; e.g. three digits fill boxes
                    // 0 to 2 and blank 3 to 5, which also handles deletion.
                    boxes[i].setText(i < psw.length() ? "●" : "");
                }
                if (listener != null) {
                    listener.onChanged(psw);
                    // Follows onChanged on the same edit; any edit that leaves six digits fires it
                    // again.
                    if (psw.length() == PASSWORD_LENGTH) {
                        listener.onMaxLength(psw);
                    }
                }
            }
        });
        // Added after the row so it lies on top and receives the touches.
        addView(input, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }
}
