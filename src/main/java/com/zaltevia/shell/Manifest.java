/*
 * Holds one custom permission name as a string constant.
 */
package com.zaltevia.shell;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zaltevia.shell.permission.JPUSH_MESSAGE";
  }
}
