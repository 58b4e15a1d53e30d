/*
 * Keeps one shared generator that builds six-digit numeric codes from one java.util.Random.
 */
package com.telsavan.util;

import java.util.Random;

/**
 * 短信验证码生成器（单例）。
 */
public class VerifyCode {

	private static final int CODE_LENGTH = 6;

	private static VerifyCode instance;
	private Random random = new Random();

	private VerifyCode() {
	}

	public static synchronized VerifyCode getInstance() {
		if (instance == null) {
			instance = new VerifyCode();
		}
		return instance;
	}

	/**
	 * 生成一个 6 位随机数字验证码
	 */
	public String createCode() {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			// Each step appends one digit from 0 to 9, so leading zeros stay (for example
			// "042917"), and there are 1,000,000 possible codes.
			code.append(random.nextInt(10));
		}
		return code.toString();
	}
}
