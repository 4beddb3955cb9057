/*
 * Holds the layout resource id that Dummy passes to setContentView.
 */
package com.dorravio.utility;

public final class LayoutRes
{
  public static final int LAYOUT_ID = 2130903072;
}
