/* Stand-in for the bingoogolapple ZBar scanner view: a plain camera stand-in, not the vendor's
 * code. No decoder: the barcode kind is only kept, and texts arrive through
 * QRCodeView.deliver(String). */
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends QRCodeView {

    private BarcodeType barcodeType;

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setType(BarcodeType barcodeType, List<?> customFormats) {
        this.barcodeType = barcodeType;
    }
}
