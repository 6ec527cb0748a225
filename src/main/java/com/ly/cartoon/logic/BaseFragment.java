package com.ly.cartoon.logic;

import android.content.Context;
import android.view.View;

/** One screen of MainActivity: its root view and its part in the back key. */
public class BaseFragment {
    public Context mContext;
    public View rootView;

    public BaseFragment(Context context, View root) {
        mContext = context;
        rootView = root;
    }

    /** @return true when the screen has handled back itself */
    public boolean onBackPressed() {
        // By default a screen leaves back to MainActivity's fixed route.
        return false;
    }
}
