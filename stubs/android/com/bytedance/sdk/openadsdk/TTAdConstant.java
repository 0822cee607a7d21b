// Stand-in for Pangle's TTAdConstant: the constants the app passes in.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int VERTICAL = 1;

    enum RitScenes {
        GAME_GIFT_BONUS
    }
}
