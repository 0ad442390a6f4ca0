/*
 * Holds an IFTTT user token reply as two strings, the token type and the token itself, with plain
 * accessors.
 */
package com.garnevan.aicamera.bean;

/**
 * 描述：获取IFTTT的用户token
 */
public class IftttBackUserTokenBean {
	
	private String type; // 用户的Token类型
	private String user_token; // 用户的Token

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser_token() {
		return user_token;
	}

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}
}
