/* Stand-in for MPAndroidChart's chart description: a plain stand-in (renderer), not the vendor's
 * code. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
