package com.zaltevia.shell.view.swipemenulistview;

/**
 * Fills a row's swipe menu; a row whose menu gets no items does not swipe
 */
public interface SwipeMenuCreator {
    /**
     * Called on every row bind with a new, empty menu.
     */
    void create(SwipeMenu menu);
}
