// Stand-in for android-utilities' DimensionHelper (not served here): only the member this app calls.
package com.matthewtamlin.android_utilities.library.helpers;

import android.content.Context;
import android.util.TypedValue;

public class DimensionHelper {
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
