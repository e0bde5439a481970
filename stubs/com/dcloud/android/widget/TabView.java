package com.dcloud.android.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** Stand-in for uni-app's bottom tab bar: one view per tab in mTabBar; a click selects its tab. */
public class TabView extends FrameLayout {

    private final LinearLayout mTabBar;

    public TabView(Context context, List<String> labels) {
        super(context);
        mTabBar = new LinearLayout(context);
        addView(mTabBar);
        for (String label : labels) {
            TextView tab = new TextView(context);
            tab.setText(label);
            tab.setOnClickListener(v -> select(mTabBar.indexOfChild(v)));
            mTabBar.addView(tab);
        }
        select(0);
    }

    private void select(int index) {
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            mTabBar.getChildAt(i).setSelected(i == index);
        }
    }
}
