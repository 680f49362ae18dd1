package com.wellebex.medclientuikit.listener;

/**
 * 症状自查设置对话框的确定回调
 */
public interface OnSymptomSettingListener {
	/**
	 * @param age 年龄
	 * @param sex 0:女 1:男
	 */
	void clickOkButton(int age, int sex);
}
