/*
 * Holds the string keys that IntentMessageManager compares with equals against each listener's key
 * identifier to route an IntentResultEvent.
 */
package com.miui.miuibbs.base.eventbus.intent;

/**
 * The values must stay distinct: two constants sharing a string would deliver each other's
 * messages to the wrong listeners, because dispatch matches on string equality alone.
 */
public interface MessageType {
	/**
	 * 登录消息
	 */
	public final static String MSG_TYPE_LOGIN = "login";
	
	/**
	 * 网络状态改变(包括无线网转移动网)
	 */
	public final static String MSG_TYPE_NET_STATUS_CHANGE = "net_status_change";
	
	/**
	 * 点击广告消息：关闭某个广告
	 */
	public final static String MSG_TYPE_DELETE_AD = "delete_id";
	
	/**
	 * 关注成功消息：关注的主题id
	 */
	public final static String MSG_TYPE_FOLLOW_SUCCESS = "follow_success";
	
	/**
	 * 测试账号状态变化
	 */
	public final static String MSG_TYPE_FAKE_STATUS = "fake_status";
	
	/**
	 * 推荐区头条消息刷新提示	
	 */
	public final static String MSG_TYPE_REFRESH_PROMPT = "refresh_prompt";
	
	/**
	 * 重新加载header
	 */
	public final static String MSG_REFRESH_HEADER = "refresh_header";
	
	/**
	 * 主上红点状态变化
	 */
	public final static String MSG_TYPE_MAIN_TAB_RED_DOT_STATUS_CHANGE = "red_dot_status_change";
	
	/**
	 * 关注圈子消息
	 */
	public final static String MSG_FOLLOW_CIRCLE = "follow_circle";
	
	/**
	 * 关注成功:圈子某个帖子可以分享
	 */
	public final static String MSG_FOLLOW_CIRCLE_SUCCESS = "follow_circle_success";
	
	/**
	 * 管理圈子消息
	 */
	public final static String MSG_MANAGE_CIRCLE = "manage_circle_click";
	
	/**
	 * 发帖子消息
	 */
	public final static String MSG_SEND_TOPIC = "send_topic";
	
	/**
	 * 点赞成功消息
	 */
	public final static String MSG_CLICK_LIKE_SUCCESS = "click_like_success";
}
