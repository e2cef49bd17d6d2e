/*
 * Builds a dialog through a nested Builder that gathers a title, message, back-key policy and
 * button texts with their listeners. The constructor takes the builder's values and derives the
 * type from how many buttons were added. onCreate then sets the content for that type, which with
 * no buttons is the loading view sized to 80 dp square. Touches outside never cancel it, back
 * presses are swallowed while notOnBack is set, and the loading animation is cleared when the
 * dialog stops.
 */
package com.sytator.cemanager.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sytator.cemanager.R;
import com.sytator.cemanager.custom.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class CoolDialog extends Dialog {

    private static final int TYPE_PROGRESS = 0;

    private static final int TYPE_ALERT_JUST_CONFIRM = 1;
    private static final int TYPE_ALERT_NORMAL = 2;

    private boolean notOnBack;
    private String title;
    private String message;
    private List<String> texts;
    private List<View.OnClickListener> listeners;

    private View root;
    private LoadingView lol_lv;

    private int type;

    private CoolDialog(Context context, Builder builder) {
        super(context, R.style.progress_dialog);
        this.notOnBack = builder.notOnBack;
        this.title = builder.title;
        this.message = builder.message;
        this.texts = builder.texts;
        this.listeners = builder.listeners;

        // The type is the button count: no onClick calls give TYPE_PROGRESS (0), one gives
        // TYPE_ALERT_JUST_CONFIRM and two give TYPE_ALERT_NORMAL.
        type = texts.size();
    }

    public void setNotOnBack(boolean notOnBack) {
        this.notOnBack = notOnBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getContext();
        // Only the count of zero has a case, so other counts set no content here.
        switch (type) {
            case TYPE_PROGRESS:

                root = View.inflate(context, R.layout.dialog_progress, null);
                initProgress();
                break;
        }

        setCanceledOnTouchOutside(false);
    }

    private void initProgress() {
        lol_lv = root.findViewById(R.id.loading_view);
        setContentView(root);
        //这里传入的宽高不是宽高比例，而是大小
        initWindowSize(dp2px(getContext(), 80), dp2px(getContext(), 80));
    }

    /**
     * Takes fractions of the screen: 0.8 and 0.5 on a 1080 by 1920 display give 864 by 960 px,
     * with any fractional pixel truncated.
     */
    private void initWindowSize(Float widthScale, Float heightScale) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (size.x * widthScale);
        layoutParams.height = (int) (size.y * heightScale);
        window.setAttributes(layoutParams);
    }

    /**
     * Takes sizes in pixels; initProgress reaches this overload because its int values box to
     * Integer, not Float.
     */
    private void initWindowSize(Integer widthScale, Integer heightScale) {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = widthScale;
        layoutParams.height = heightScale;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null unless the progress layout was inflated.
        if (lol_lv != null) {
            lol_lv.clearAnimator();
        }
    }

    @Override
    public void onBackPressed() {
        if (!notOnBack) {
            super.onBackPressed();
        }
    }

    int dp2px(Context context, int dp) {
        // Rounds to the nearest pixel: 80 dp at density 1.5 is 120 + 0.5, truncated to 120 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        int px = (int) (dp * scale + 0.5f);
        return px;
    }

    int dp2px(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        int px = (int) (dp * density + 0.5f);

        return px;
    }

    public static class Builder {
        private Context context = null;
        private boolean notOnBack = false;
        private String title = "";
        private String message = "";
        /**
         * onClick appends to both lists together, so the same index in each describes one button.
         */
        private List<String> texts = new ArrayList<>();
        private List<android.view.View.OnClickListener> listeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder notOnBack(boolean notOnBack) {
            this.notOnBack = notOnBack;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder onClick(String text, android.view.View.OnClickListener listener) {
            texts.add(text);
            listeners.add(listener);
            return this;
        }

        /**
         * The lists are passed by reference, but the type is fixed from their size when the dialog
         * is constructed.
         */
        public CoolDialog build() {
            return new CoolDialog(context, this);
        }
    }//Builder class

    /**
     * 点击只是隐藏Dialog的监听
     */
    public class OnSimpleHideListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            // hide() only makes the window invisible without dismissing it, so a later show()
            // brings back the same dialog.
            hide();
        }
    }
}
