package io.dcloud.common.core.ui;

/** Stand-in for uni-app's tab bar registry: the host sets the launch tab bar when it builds it. */
public class TabBarWebviewMgr {

    private static final TabBarWebviewMgr instance = new TabBarWebviewMgr();

    private TabBarWebview launchTabBar;

    public static TabBarWebviewMgr getInstance() {
        return instance;
    }

    public TabBarWebview getLaunchTabBar() {
        return launchTabBar;
    }

    public void setLaunchTabBar(TabBarWebview tabBar) {
        launchTabBar = tabBar;
    }
}
