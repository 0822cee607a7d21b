package com.bravidor.speedtestmaster.rank;

/**
 * Calls of the rank service.
 */
public interface IRPC {

    /**
     * Sends the user's social profile; returns the service's reply, or null when it failed.
     */
    String setUserProfile(int profileVer, String uid, short platform, String email, String nickName,
                          String avatarUrl, short gender, String country);
}
