/*
 * Checked exception carrying an optional message, with no added state.
 */
package com.altavan.common.exception;

public class CommonException extends Exception {
	public CommonException() {
		super();
	}

	public CommonException(String msg) {
		super(msg);
	}
}
