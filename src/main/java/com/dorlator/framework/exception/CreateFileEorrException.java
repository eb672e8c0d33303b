/*
 * Checked exception that carries only a message string.
 */
package com.dorlator.framework.exception;

/**
 * 文件创建异常
 */
public class CreateFileEorrException extends Exception {

	public CreateFileEorrException(String message) {
		super(message);
	}
}
