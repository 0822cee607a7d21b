/*
 * Base for the upload workers that TestUploadSpeed runs and cancels; cancel does nothing unless a
 * subclass overrides it.
 */
package com.bravidor.speedtestmaster.core;

/**
 * 上传任务
 */
public abstract class UploadTask implements Runnable {

    public void cancel() {}
}
