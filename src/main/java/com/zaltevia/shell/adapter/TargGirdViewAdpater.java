package com.zaltevia.shell.adapter;

/**
 * 兴趣标签宫格
 */
public class TargGirdViewAdpater {
}
