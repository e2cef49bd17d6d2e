/* Stand-in for the bingoogolapple scanner's barcode kinds: a plain stand-in, not the vendor's
 * code. */
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    /** One-dimensional barcodes only. */
    ONE_DIMENSION
}
