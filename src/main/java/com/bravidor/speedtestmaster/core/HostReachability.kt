package com.bravidor.speedtestmaster.core

/**
 * Whether a checked host answered, and over which network type (NetworkOperate's numbering).
 * Equal results compare equal, so the monitor broadcasts only changes.
 */
data class HostReachability(val isUp: Boolean, val networkType: Int)
