package com.bravidor.speedtestmaster.boost.animator;

/**
 * Steps of the boost loading animation that a component reports when it has drawn its part.
 */
public enum AnimationState {
    MAIN_CIRCLE_DRAWN_TOP
}
