package com.zaltevia.shell.adapter;

/**
 * Grid of interest tags
 */
public class TargGirdViewAdpater {
}
