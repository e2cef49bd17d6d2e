/* Stand-in for the Baidu Map SDK's Overlay: something BaiduMap holds in memory. Not the vendor's
 * code. */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
