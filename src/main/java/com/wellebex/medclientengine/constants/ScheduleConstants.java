/*
 * Names the integer schedule states and shift positions, and gives each state a display label.
 */
package com.wellebex.medclientengine.constants;

/**
 * 班次常量的定义集合。
 * 
 */
public final class ScheduleConstants {

	/** 班次状态：无 */
	public final static int SCHEDULE_STATE_NONE = 0;

	/** 班次状态：空闲【绿】 */
	public final static int SCHEDULE_STATE_FREE = 1;

	/** 班次状态：已满【橙】 */
	public final static int SCHEDULE_STATE_FULL = 2;

	/** 班次状态：关闭【红】 */
	public final static int SCHEDULE_STATE_STOP = 3;

	/** 班次位置：无 */
	public final static int SCHEDULE_SHIFT_NONE = 0;

	/** 班次位置：上午 */
	public final static int SCHEDULE_SHIFT_UP = 1;

	/** 班次位置：下午 */
	public final static int SCHEDULE_SHIFT_DOWN = 2;

	/** 班次位置：全天 */
	public final static int SCHEDULE_SHIFT_ALL = 3;

	/**
	 * Only NONE (0), FULL (2) and STOP (3) get their own label. FREE (1) and any unlisted value,
	 * such as -1 or 9, fall to the default label, so the result is never null.
	 */
	public static String getStateDesc(int status) {
		String desc = "";
		switch (status) {
		case SCHEDULE_STATE_NONE:
			desc = "未开始";
			break;
		case SCHEDULE_STATE_FULL:
			desc = "已满";
			break;
		case SCHEDULE_STATE_STOP:
			desc = "停诊";
			break;
		default:
			desc = "可以预约";
			break;
		}
		return desc;
	}
}
