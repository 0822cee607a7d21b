/*
 * Process-wide access point to one stored User. The first getInstance call loads the first user
 * from DbUtils or, if none exist, creates and inserts one, then keeps only its id; getUser and
 * updateUser go back to the database with that id each time.
 */
package com.bravidor.speedtestmaster.db;

import android.provider.Settings;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;

import java.util.List;
import java.util.UUID;

public class Users {
    private Long userId;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static Users instance;

    private Users() {
        List<User> users = DbUtils.getMyUsers(SpeedTestApplication.getInstance());
        User user;
        if (!users.isEmpty()) {
            user = users.get(0);
        } else {
            user = new User();

            String androidId = android.provider.Settings.Secure.getString(SpeedTestApplication.getInstance().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            // TextUtils.isEmpty covers both null and empty, falling back to a random UUID.
            user.setOpenudid(TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId);
            user.setCountLeft(AppUtil.getFreeCount());
            DbUtils.insertUser(user);
        }
        this.userId = user.getId();
    }

    public static Users getInstance() {
        if (instance == null) {
            synchronized (Users.class) {
                if (instance == null) {
                    instance = new Users();
                }
            }
        }
        return instance;
    }

    public User getUser() {
        return DbUtils.getUser(userId);
    }

    /**
     * Any id the caller set is overwritten with the stored id before the update.
     */
    public void updateUser(User user) {
        user.setId(userId);
        DbUtils.updateUser(user);
    }
}
