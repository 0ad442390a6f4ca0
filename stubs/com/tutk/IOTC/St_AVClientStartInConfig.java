/* Stand-in for the camera SDK's avClientStartEx input struct. */
package com.tutk.IOTC;

public class St_AVClientStartInConfig {
    public int iotc_session_id;
    public int iotc_channel_id;
    public int timeout_sec;
    public String account_or_identity;
    public String password_or_token;
    public int resend;
    public int security_mode;
    /** 0: password, 1: token. */
    public int auth_type;
}
