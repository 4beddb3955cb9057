/*
 * Holds the icon resource id used by the service's notifications.
 */
package com.dorravio.utility;

public final class NotificationIcon
{
  public static final int ICON_ID = 2130837631;
}
