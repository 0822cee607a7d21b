/*
 * Declares an empty public class with no fields or methods.
 */
package com.bravidor.speedtestmaster.ad;

public class AdBuilder {
}
