// Stand-in for the Tencent open SDK (com.tencent.tauth.IUiListener): the answer of a login.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onCancel();
}
