/* Stand-in for the youth Banner 1.4 page animations: a small working replacement, not the
 * vendor's code. Each constant is a PageTransformer class that Banner instantiates. */
package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Transformer {

    /** The coming page lies beneath the current one, which slides off over it. */
    public static final Class<? extends ViewPager.PageTransformer> Stack = StackTransformer.class;

    public static class StackTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(position > 0 ? -page.getWidth() * position : 0f);
        }
    }
}
