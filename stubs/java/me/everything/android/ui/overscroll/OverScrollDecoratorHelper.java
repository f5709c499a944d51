// Stand-in for overscroll-decor (the release built for the support library's RecyclerView is not
// served): lists keep the platform's plain overscroll.
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;

public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;

    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
    }
}
