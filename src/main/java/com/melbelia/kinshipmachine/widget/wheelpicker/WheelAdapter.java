package com.melbelia.kinshipmachine.widget.wheelpicker;

/**
 * Wheel view adapter interface
 */
public interface WheelAdapter {
    /**
     * 项目数
     *
     * @return the items count
     */
    int getItemsCount();

    /**
     * 项目
     *
     * @param index the item index
     * @return the item data
     */
    String getItem(int index);

    /**
     * get 项目最大长度
     *
     * @return the max length
     */
    int getMaximumLength();
}
