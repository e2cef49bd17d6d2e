/* Stand-in for PhotoView's PhotoViewAttacher: a plain type, not the vendor's code. The project's
 * code only declares a field of this type and never makes or calls one. */
package com.github.chrisbanes.photoview;

public class PhotoViewAttacher {
}
