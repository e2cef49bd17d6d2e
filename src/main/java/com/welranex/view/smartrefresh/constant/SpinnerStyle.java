package com.welranex.view.smartrefresh.constant;

/**
 * How a header is placed while pulled: Scale, stretched to the pulled height.
 */
public enum SpinnerStyle {
    Scale
}
