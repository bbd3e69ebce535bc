/*
 * Serializable public-field record of sizes, speeds, a path and an app name.
 */
package com.elbebex.trafdete.ui.info;

import java.io.Serializable;

public class SpeedInfo implements Serializable {
  private static final long serialVersionUID = -7939538156869822695L;

  public double kilobytes = 0;
  public double megabytes = 0;
  public double downspeed = 0;
  public double avgSpeed = 0;

  /**
   * Empty-string defaults keep these non-null unless a caller assigns null.
   */
  public String absolutePath = "";
  public String appName = "";
}
