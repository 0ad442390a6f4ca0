package com.tutk.MyIOTC;

/**
 * Output of an AV server start; resend reports the reliable mode.
 */
public class My_St_AVServStartOutConfig {
	//output
	public int resend;//reliable mode 0: Disable ARQ 1: Enable ARQ
}
