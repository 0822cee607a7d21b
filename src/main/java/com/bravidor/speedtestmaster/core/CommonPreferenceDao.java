package com.bravidor.speedtestmaster.core;

/**
 * Declares no members, so it holds no state or behaviour.
 */
public class CommonPreferenceDao {
}
