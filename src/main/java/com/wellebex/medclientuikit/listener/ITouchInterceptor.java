/*
 * Lets a child view tell the screen holding its scrollable container whether that container should
 * intercept touches.
 */
package com.wellebex.medclientuikit.listener;

/**
 * 由持有可滑动容器的界面实现，让子视图决定父容器是否拦截触摸事件
 */
public interface ITouchInterceptor {
	void disallowIntercept(boolean bDisallow);
}
