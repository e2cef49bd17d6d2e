/*
 * Builds a modal dialog whose layout depends on how many buttons were added through its Builder:
 * none gives an 80dp spinner, one gives an alert with a single confirm button, and two give an
 * alert with cancel and confirm buttons. The Builder collects a title, a message, a back-key flag
 * and parallel lists of button labels and click listeners, and the private constructor copies them
 * over. onCreate inflates the matching layout and fills it. setTitle and setMessage then update
 * the inflated views, onStop stops the spinner's animator, and onBackPressed checks the back-key
 * flag.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

public class CoolDialog extends Dialog {

    /**
     * The values match texts.size(), so the type chosen is the number of onClick calls made on the
     * builder.
     */
    private static final int TYPE_PROGRESS = 0;
    private static final int TYPE_ALERT_JUST_CONFIRM = 1;
    private static final int TYPE_ALERT_NORMAL = 2;

    public static class Builder {

        private Context context = null;
        private boolean notOnBack = false;
        private String title = "";
        private String message = "";
        private List<String> texts = new ArrayList<>();
        /**
         * Filled in pairs by onClick, so a label and its listener always share an index; with two
         * buttons the first pair becomes cancel and the second confirm.
         */
        private List<View.OnClickListener> listeners = new ArrayList<>();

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

        /**
         * A null listener is accepted; the button then falls back to OnSimpleHideListener.
         */
        public Builder onClick(String text, View.OnClickListener listener) {
            this.texts.add(text);
            this.listeners.add(listener);
            return this;
        }

        public CoolDialog build() {
            return new CoolDialog(context, this);
        }
    }

    private LoadingView lol_lv;
    private boolean notOnBack;

    private String title;
    private String message;

    private List<String> texts;
    private List<View.OnClickListener> listeners;

    private View root;
    private int type;

    private CoolDialog(Context context, Builder builder) {
        super(context, R.style.progress_dialog);

        this.notOnBack = builder.notOnBack;
        this.title = builder.title;
        this.message = builder.message;
        // The lists are assigned, not copied, so the dialog and its builder share the same list
        // objects.
        this.texts = builder.texts;
        this.listeners = builder.listeners;
        // the number of buttons decides the dialog type
        this.type = texts.size();
    }

    /**
     * root is assigned only in onCreate, so this must be called after the dialog has been created
     * (for example after show()); before that root is null.
     */
    public void setTitle(String title) {
        this.title = title;
        ((TextView) root.findViewById(R.id.tv_dialog_title)).setText(title);
    }

    public void setMessage(String message) {
        this.message = message;
        ((TextView) root.findViewById(R.id.tv_dialog_message)).setText(message);
    }

    /**
     * Takes effect on the next back press, because onBackPressed reads the field each time.
     */
    public void setNotOnBack(boolean notOnBack) {
        this.notOnBack = notOnBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switch (type) {

            case TYPE_PROGRESS: {

                root = View.inflate(getContext(), R.layout.dialog_cool_progress, null);
                initProgress();

                break;
            }
            case TYPE_ALERT_JUST_CONFIRM: {

                root = View.inflate(getContext(), R.layout.dialog_cool_alert, null);
                initAlertJustConfirm();
                break;
            }
            case TYPE_ALERT_NORMAL: {

                root = View.inflate(getContext(), R.layout.dialog_cool_alert, null);
                initAlert();

                break;
            }
        }

        // Set for every type, so a tap outside the window never closes the dialog in any mode.
        setCanceledOnTouchOutside(false);
    }

    private void initAlert() {

        initTitle(root);
        initMessage(root);

        Button cancel = root.findViewById(R.id.btn_dialog_cancel);
        cancel.setText(texts.get(0));
        // A null listener is replaced by one that only hides the dialog.
        cancel.setOnClickListener(listeners.get(0) == null ? new OnSimpleHideListener() : listeners.get(0));

        Button confirm = root.findViewById(R.id.btn_dialog_confirm);
        confirm.setText(texts.get(1));
        confirm.setOnClickListener(listeners.get(1) == null ? new OnSimpleHideListener() : listeners.get(1));

        setContentView(root);
        // The sizes are fractions of the screen: on a 1080x1920 display the window becomes 378x672
        // pixels.
        initWindowSize(0.35F, 0.35F);
    }

    private void initAlertJustConfirm() {

        initTitle(root);
        initMessage(root);

        // Hiding the divider along with the cancel button leaves the confirm button alone in the
        // shared alert layout.
        root.findViewById(R.id.btn_dialog_cancel).setVisibility(View.GONE);
        root.findViewById(R.id.divider).setVisibility(View.GONE);

        Button confirm = root.findViewById(R.id.btn_dialog_confirm);
        confirm.setText(texts.get(0));
        confirm.setOnClickListener(listeners.get(0) == null ? new OnSimpleHideListener() : listeners.get(0));

        setContentView(root);
        initWindowSize(0.35F, 0.35F);
    }

    private void initProgress() {

        lol_lv = root.findViewById(R.id.loading_view);

        setContentView(root);
        // A fixed square of 80dp converted to pixels, the same on any screen size.
        initWindowSize(SizeUtils.dp2px(getContext(), 80), SizeUtils.dp2px(getContext(), 80));
    }

    private void initTitle(View root) {

        TextView tv_title = root.findViewById(R.id.tv_dialog_title);
        // An empty or null title sets the view to GONE, so it takes no space instead of leaving a
        // blank line.
        if (TextUtils.isEmpty(title)) {

            tv_title.setVisibility(View.GONE);
        } else {

            tv_title.setText(title);
        }
    }

    private void initMessage(View root) {

        TextView tv_msg = root.findViewById(R.id.tv_dialog_message);
        if (TextUtils.isEmpty(message)) {

            tv_msg.setVisibility(View.GONE);
        } else {

            tv_msg.setText(message);
        }
    }

    // sizes given as fractions of the screen size
    private void initWindowSize(Float width, Float height) {

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The cast truncates toward zero, so any fractional pixel is dropped.
        layoutParams.width = (int) (size.x * width);
        layoutParams.height = (int) (size.y * height);
        window.setAttributes(layoutParams);
    }

    // sizes given in pixels
    private void initWindowSize(Integer width, Integer height) {

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = width;
        layoutParams.height = height;
        window.setAttributes(layoutParams);
    }

    /**
     * Used for any button given no listener; hide() keeps the dialog object, so it can be shown
     * again.
     */
    public class OnSimpleHideListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            hide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // lol_lv is set only for the progress layout, so alert dialogs skip this step.
        if (lol_lv != null) {
            lol_lv.clearAnimator();
        }
    }

    @Override
    public void onBackPressed() {

        // When notOnBack is true, the back key is ignored and the dialog stays open.
        if (!notOnBack) {

            super.onBackPressed();
        }
    }
}
