package com.garnevan.aicamera.zxing;

import android.os.Bundle;

import com.google.zxing.Result;

/**
 * Define a callback interface zxing to achieve a callback
 * 定义一个zxing的回调接口，以便实现回调
 *
 */
public interface ScanListener {
	/**
	 * zxing返回处理
	 *
	 */
	void scanResult(Result result, Bundle backdle);

	/**
	 * zxing捕获异常
	 *
	 */
	void scanError(Exception e);
}
