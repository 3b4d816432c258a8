package com.zaltevia.shell.adapter;

/**
 * Banner of the home page header
 */
public class HeaderBannerAdapter {
}
