/*
 * Shows a linkage picker as a bottom-sheet dialog and passes the user's confirmed selection to a
 * caller-supplied listener. The constructor wires the picker's OK button to forward the selected
 * beans and label. show() then resizes the window to a full-width strip 400 dp tall at the bottom
 * of the screen.
 */
package com.sytator.cemanager.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.WindowManager;

import com.sytator.cemanager.R;
import com.sytator.cemanager.custom.widget.linkage.LinkagePickerView;

import java.util.List;

public class AddressPickerDialog extends Dialog {

    /**
     * widget 部分
     */
    private LinkagePickerView _linkagePickerView;

    /**
     * 触发事件部分
     */
    private LinkagePickerView.OnOkClickListener _onOkClickListener;

    public AddressPickerDialog(Context context) {
        super(context, R.style.BottomDialog);
        setContentView(R.layout.dialog_picker_linkage);

        _linkagePickerView = findViewById(R.id.linkage_picker);

        _linkagePickerView.setOnOkClickListener(new LinkagePickerView.OnOkClickListener() {
            @Override
            public void clickOk(List<LinkagePickerView.LinkageBean> selected, String label) {
                // With no listener the OK tap is ignored and the dialog stays open; it closes only
                // after forwarding the selection.
                if (_onOkClickListener != null) {
                    _onOkClickListener.clickOk(selected, label);
                    dismiss();
                }
            }
        });

    }

    public AddressPickerDialog setOnOkClickListener(LinkagePickerView.OnOkClickListener listener) {
        _onOkClickListener = listener;

        return this;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Converts through the system display density: 400 dp at density 2.75 is 1100 px, and the
        // added 0.5 rounds to the nearest pixel.
        params.height = AddressPickerDialog.this.dp2px(400);

        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        getWindow().setAttributes(params);
    }

    int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        int px = (int) (dp * density + 0.5f);

        return px;
    }
}
