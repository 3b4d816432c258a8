package com.zaltevia.shell.adapter;

/**
 * 首页头部轮播图的适配器
 */
public class HeaderBannerAdapter {
}
