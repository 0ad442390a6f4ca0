package com.tutk.MyIOTC;

/**
 * Input settings for starting an AV client; resend and security_mode take the values listed beside
 * them.
 */
public class My_St_AVClientStartInConfig {
	public int iotc_session_id;//iotc 会话id
	public int iotc_channel_id;//iotc 通道id
	public int timeout_sec;//avClientStart timeout
	public String account_or_identity = null;//新用户认证：账号 原用户认证：iotc 返回的身份ID
	public String password_or_token = null;//新用户认证：密码 原用户认证：iotc 设备端密码
	public int resend;//-1: Enable ARQ -2: Disable ARQ >0: Fixed resend count
	public int security_mode ;//是否加密 0:Disable 1: Enable DTLS
	/**
	 * auth_type selects between the two meanings of account_or_identity and password_or_token.
	 */
	public int auth_type;
}
