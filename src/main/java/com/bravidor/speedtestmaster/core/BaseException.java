/*
 * Unchecked exception carrying an int error code, which stays 0 when a constructor without a code
 * is used.
 */
package com.bravidor.speedtestmaster.core;

public class BaseException extends RuntimeException{
	private static final long serialVersionUID = -3411782118562847504L;
	
	protected int errorCode;
	
	public BaseException() { }
	
	public BaseException(int errorCode) {
		// Chains to the no-argument constructor, so the message stays null and only the code is
		// set.
		this();
		this.errorCode = errorCode;
	}

	public BaseException(int errorCode, String message){
		this(message);
		this.errorCode = errorCode;
	}

	public BaseException(String message){
		super(message);
	}
	
	public int getErrorCode(){
		return errorCode;
	}
}
