/*
 * Declares an empty class with no fields or methods.
 */
package com.bravidor.speedtestmaster.utils;

public class StatEvents {
}
