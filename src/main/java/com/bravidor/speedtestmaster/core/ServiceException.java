/*
 * Carries a numeric errorCode, stored in the field inherited from BaseException, next to an
 * optional message.
 */
package com.bravidor.speedtestmaster.core;

public class ServiceException extends BaseException {

	// 定义serialVersionUID
	private static final long serialVersionUID = -3554999766380702360L;

	public ServiceException() {
		super();
	}

	public ServiceException(int errorCode, String message) {
		super(message);
		this.errorCode=errorCode;
	}

	public ServiceException(int errorCode) {
		super();
		this.errorCode=errorCode;
	}

	/**
	 * Returns the message given to the two-argument constructor.
	 */
	public String getMessString() {
		return super.getMessage();
	}

}
