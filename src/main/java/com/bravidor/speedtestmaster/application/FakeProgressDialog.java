package com.bravidor.speedtestmaster.application;

import android.app.ProgressDialog;

/**
 * Protected constructor with a null context, so only subclasses or same-package code can create
 * one.
 */
public class FakeProgressDialog extends ProgressDialog {
    protected FakeProgressDialog() {
        super(null);
    }

    // Never shown: both show() and dismiss() do nothing.
    @Override
    public void show() {
    }

    @Override
    public void dismiss() {
    }
}
