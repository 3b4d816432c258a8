/*
 * Empty FragmentActivity subclass that the app's screens extend.
 */
package com.zaltevia.shell.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
