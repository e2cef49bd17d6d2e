/*
 * Shows an address picker as a bottom-anchored dialog. When the picker reports a confirmed choice,
 * the dialog passes the full address and its province, city and county parts to an optional
 * listener, then closes itself. The listener can be registered at any point before the user
 * confirms.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welranex.financepay.R;
import com.welranex.view.addressPicker.AddressPickerView;

public class AddressDialog extends Dialog{

    /**
     * Public so callers can configure the picker after construction; it is bound to the view
     * inflated in the constructor.
     */
    public AddressPickerView addressView;

    /**
     * Stays null until setOnSureClickListener is called; a confirmation with no listener still
     * closes the dialog.
     */
    private OnSureClickListener mOnSureClickListener = null;

    public AddressDialog(Context context, View.OnClickListener ocl) {
        super(context, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.dialog_address, null);
        // A minimum width far beyond any screen makes the content stretch to the full width the
        // window allows.
        layout.setMinimumWidth(10000);

        addressView = layout.findViewById(R.id.address);

        addressView.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
            @Override
            public void onSureClick(String address, String province, String city, String county) {
                if (mOnSureClickListener != null) {
                    mOnSureClickListener.onItemClick(address, province, city, county);
                }
                AddressDialog.this.dismiss();
            }
        });

        Window window = this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.x = 0;
        wlp.y = -1800;
        wlp.gravity = Gravity.BOTTOM;
        // Applies the edited attributes to the window; bottom gravity anchors the sheet to the
        // lower screen edge, and y is measured from that edge.
        this.onWindowAttributesChanged(wlp);
        setContentView(layout);
    }

    public void setOnSureClickListener(OnSureClickListener listener) {
        this.mOnSureClickListener = listener;
    }

    public interface OnSureClickListener {
        void onItemClick(String address, String province, String city, String county);
    }

}
