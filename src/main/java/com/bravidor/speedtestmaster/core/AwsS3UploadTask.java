/*
 * Uploads filler data over a raw socket for an upload speed test. After connecting it sends a
 * fixed header and tells the speed service that the transfer began. It then writes chunkSize bytes
 * of buffer again and again, counting each chunk in the shared ResourceProduct, until that
 * resource is marked finished. It makes up to three connect-and-write attempts, and if none
 * succeeds the listener gets ServiceException(-1).
 */
package com.bravidor.speedtestmaster.core;

import android.os.SystemClock;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class AwsS3UploadTask implements Runnable {

  private boolean cancelled;
  private int chunkSize;

  private OutputStream outputStream;
  private Socket socket;

  private byte buffer[];

  private ResourceProduct resource;
  private OnDetectSpeedListener listener;
  private BaseSpeedTestService speedTestService;

  /**
   * buffer must hold at least chunkSize bytes; otherwise every write throws and the attempt is
   * retried.
   */
  public AwsS3UploadTask(BaseSpeedTestService speedTestService, ResourceProduct resource,
                         OnDetectSpeedListener listener, byte[] buffer, int chunkSize) {
    this.speedTestService = speedTestService;
    this.resource = resource;
    this.listener = listener;
    this.buffer = buffer;
    this.chunkSize = chunkSize;
  }

  @Override
  public void run() {
    boolean ret = tryUpload();
    if (!ret && listener != null) {
      listener.onError(new ServiceException(-1));
    }
  }

  private boolean tryUpload() {
    int count = 3;
    // Each failed attempt closes the socket, pauses 100 ms and counts down, and a cancelled task
    // returns false.
    while (count > 0 && !(cancelled)) {
      try {
        connect();
        writeData();
        return true;
      } catch (Exception e) {
        if (socket != null) {
          try {
            socket.close();
          } catch (IOException ignored) {
          }
        }
        SystemClock.sleep(100);
        e.printStackTrace();
        count--;
      }
    }
    return false;
  }

  private void connect() throws IOException {
    // The host comes from a system property with a built-in default, and the port is fixed.
    openSocket(System.getProperty("host.upload.server.example", "upload.server.example"), 60080);
  }

  private void openSocket(String host, int port) throws IOException {
    socket = new Socket(host, port);
    socket.setSoTimeout(10 * 1000); // 10 seconds
    socket.setKeepAlive(true);
    // This fires on every attempt, so a retried upload reports onStart more than once.
    listener.onStart();
  }

  private void writeData() throws IOException {
    if (socket == null) {
      return;
    }
    outputStream = socket.getOutputStream();
    if (outputStream == null) {
      return;
    }

    outputStream.write("UPLOAD_AUTH_TOKEN_PLACEHOLDER".getBytes());
    speedTestService.onTransferStart();
    switch (resource.getNetType()) {
      case Constant.NET_MOBILE:
        // The speed service sets the finish flag when sampling stops, which ends this loop and
        // lets both streams close below.
        while (!resource.isFinish() && !cancelled) {
          outputStream.write(buffer, 0, chunkSize);
          outputStream.flush();
          resource.write(chunkSize);
        }
        break;
      case Constant.NET_WIFI:
        while (!(resource.isFinish()) && !cancelled) {
          outputStream.write(buffer, 0, chunkSize);
          outputStream.flush();
          resource.write(chunkSize);
        }
        break;
    }

    if (outputStream != null) {
      outputStream.close();
    }
    if (socket != null) {
      socket.close();
    }
  }
}
