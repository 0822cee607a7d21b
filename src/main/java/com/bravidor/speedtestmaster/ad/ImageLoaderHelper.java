/*
 * Holds two static flags: loaded starts false, cacheEnabled starts true.
 */
package com.bravidor.speedtestmaster.ad;

public class ImageLoaderHelper {
  private static boolean loaded;
  private static boolean cacheEnabled = true;
}
