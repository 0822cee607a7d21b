/*
 * Declares two string constants, A and B, with no other behavior.
 */
package com.bravidor.speedtestmaster.ad;

public class ADStrategy {
  public static final String A = "A";
  public static final String B = "B";
}
