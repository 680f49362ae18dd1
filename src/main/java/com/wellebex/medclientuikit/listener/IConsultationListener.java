package com.wellebex.medclientuikit.listener;

/**
 * 咨询更新监听：由注册了ToolbarReceiver的界面实现
 */
public interface IConsultationListener {
	/**
	 * @param jsonString {"consultationdata": [咨询消息...]}
	 */
	void updateConsultationInfo(String jsonString);
}
