package com.wellebex.medclientuikit.listener;

/**
 * 消息更新监听：由注册了ToolbarReceiver的界面实现
 */
public interface IMessageListener {
	/**
	 * @param jsonString {"count": 未读消息数, "pushdata": [推送消息...]}，没有新消息时不含"pushdata"
	 */
	void updateMessageInfo(String jsonString);
}
