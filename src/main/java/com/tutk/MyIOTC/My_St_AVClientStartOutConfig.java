package com.tutk.MyIOTC;

/**
 * Output of an AV client start, filled in by that call.
 */
public class My_St_AVClientStartOutConfig {
	//output
	public int resend;//reliable mode 0: Disable ARQ 1: Enable ARQ >0: Fixed resend count
	public int server_type;//服务器类型，0 表示EFW服务器， 1 表示DTLS 服务器
}
