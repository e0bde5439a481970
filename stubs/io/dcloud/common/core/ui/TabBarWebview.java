package io.dcloud.common.core.ui;

import com.dcloud.android.widget.TabView;

/** Stand-in for uni-app's tab bar page: it holds the bar's TabView. */
public class TabBarWebview {

    private final TabView mTabBar;

    public TabBarWebview(TabView tabBar) {
        mTabBar = tabBar;
    }
}
