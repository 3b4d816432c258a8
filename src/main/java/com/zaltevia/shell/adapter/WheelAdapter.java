package com.zaltevia.shell.adapter;

/**
 * Data source for a wheel picker. indexOf maps an item back to its position in this adapter.
 */
public interface WheelAdapter<T> {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 根据索引获取wheelitem对象
     * @param index the item index
     * @return the wheel item
     */
    T getItem(int index);

    /**
     * 根据wheel item,获取其索引,判断wheel item是否属于该WheelAdapter
     */
    int indexOf(T o);
}
