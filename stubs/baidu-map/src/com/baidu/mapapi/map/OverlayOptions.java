/* Stand-in for the Baidu Map SDK's OverlayOptions: what BaiduMap.addOverlay takes. Not the
 * vendor's code. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay newOverlay();
}
