package com.bravidor.speedtestmaster.model

/**
 * Where one check of the network check stands: not yet run, running, or its outcome.
 */
enum class NetCheckState {
    None, Checking, Success, Warning, Failed
}
