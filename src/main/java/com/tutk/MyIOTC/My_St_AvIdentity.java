/*
 * Pairs an identity string with a length field that this class never computes.
 */
package com.tutk.MyIOTC;

public class My_St_AvIdentity {
	public String identity = null;//身份码
	public int length;//身份码长度

}
