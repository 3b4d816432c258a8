package com.zaltevia.shell.view.swipemenulistview;

/**
 * 给列表的一行造侧滑菜单：往 menu 里加菜单项；一项也不加则这一行不能侧滑
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
