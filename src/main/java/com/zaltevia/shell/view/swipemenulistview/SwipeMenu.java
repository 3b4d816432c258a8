package com.zaltevia.shell.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * A row's swipe menu: items run left to right, their position is the index of onMenuItemClick
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // Returns the live list; rows read it again for menuWidth, so changes show on the next
        // measure.
        return mItems;
    }
}
