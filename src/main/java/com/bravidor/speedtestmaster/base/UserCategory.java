package com.bravidor.speedtestmaster.base;

/**
 * What the app treats the user as: premium (VIP), free (GENERAL), the classic domestic build
 * (CLASSIC), or not resolved yet (UNKNOWN).
 */
public enum UserCategory {
    UNKNOWN, VIP, GENERAL, CLASSIC
}
