package com.bravidor.speedtestmaster.base.reward;

import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.db.User;
import com.bravidor.speedtestmaster.db.Users;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

/**
 * The free-test allowance of a non-VIP user, kept in the USER row: AppUtil.getFreeCount() tests a
 * day, each test consumes one, and a reward (rewarded ad or share) adds AppUtil.getRewardCount().
 */
public class RewardManager {

    private boolean useShareMethod;
    private static final RewardManager instance = new RewardManager();

    public static RewardManager getInstance() {
        return instance;
    }

    /**
     * Counts left today; a new day starts again from the free count.
     */
    public synchronized int getCountLeft() {
        User user = Users.getInstance().getUser();
        Long lastConsumeTime = user.getLastConsumeTime();
        if (user.getCountLeft() == null
                || (lastConsumeTime != null && !SpeedTestUtils.isSameDay(lastConsumeTime, System.currentTimeMillis()))) {
            user.setCountLeft(AppUtil.getFreeCount());
            user.setLastConsumeTime(null);
            Users.getInstance().updateUser(user);
        }
        return user.getCountLeft();
    }

    /**
     * Uses one count for a test that starts now.
     */
    public synchronized void consume() {
        int countLeft = getCountLeft();
        User user = Users.getInstance().getUser();
        user.setCountLeft(Math.max(0, countLeft - 1));
        user.setLastConsumeTime(System.currentTimeMillis());
        Users.getInstance().updateUser(user);
    }

    public synchronized void addReward() {
        int countLeft = getCountLeft();
        User user = Users.getInstance().getUser();
        user.setCountLeft(countLeft + AppUtil.getRewardCount());
        Users.getInstance().updateUser(user);
    }

    /**
     * True while a share made for a reward waits for the user to come back to the app.
     */
    public boolean isUseShareMethod() {
        return useShareMethod;
    }

    public void setUseShareMethod(boolean useShareMethod) {
        this.useShareMethod = useShareMethod;
    }
}
