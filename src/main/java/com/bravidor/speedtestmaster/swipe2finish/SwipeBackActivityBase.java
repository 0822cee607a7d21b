/*
 * Lets an activity toggle swipe-to-finish, finish by scrolling, and expose its SwipeBackLayout.
 */
package com.bravidor.speedtestmaster.swipe2finish;

public interface SwipeBackActivityBase {

	public void setSwipeBackEnable(boolean enable);
	
	public void scrollToFinishActivity();
	
	public SwipeBackLayout getSwipeBackLayout();
}
