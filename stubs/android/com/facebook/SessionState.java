// Stand-in for the Facebook SDK 3.x (com.facebook.SessionState): states of a login session.
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
