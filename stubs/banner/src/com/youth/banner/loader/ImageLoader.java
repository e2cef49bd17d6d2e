/* Stand-in for the youth Banner 1.4 image loader: a small working replacement, not the vendor's
 * code. Banner makes one ImageView per page and hands it here with the page's path. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
