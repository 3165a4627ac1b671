// Stand-in for the Easemob chat SDK: the exception its server calls throw.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
