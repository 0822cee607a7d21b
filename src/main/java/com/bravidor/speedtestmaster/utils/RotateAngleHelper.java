/*
 * Declares a class with no members, state or behaviour.
 */
package com.bravidor.speedtestmaster.utils;

public class RotateAngleHelper {}
