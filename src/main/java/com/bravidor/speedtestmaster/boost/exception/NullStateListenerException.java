/*
 * Unchecked exception that adds no message or fields.
 */
package com.bravidor.speedtestmaster.boost.exception;

public class NullStateListenerException extends RuntimeException {
}
