/*
 * Receives the UserCategory that CategoryResolver settles on.
 */
package com.bravidor.speedtestmaster.premium.category;

import com.bravidor.speedtestmaster.base.UserCategory;

public interface CategoryCallback {
    void onUserCategory(UserCategory category);
}
