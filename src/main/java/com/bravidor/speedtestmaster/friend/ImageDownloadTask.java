/*
 * Runnable that measures download speed by fetching random JPEG images of growing size, from 350
 * to 4000, from the directory of the server's URL. Every chunk read is reported to the
 * ResourceProduct, which decides when enough data has arrived. The run calls listener.onStart
 * first and service.onTransferStart after each image's stream opens. It stops when the product
 * reports finished, when cancel is called, or after the last size. Any exception is reported once
 * as a ServiceException through the listener, unless cancel has already cleared it.
 */
package com.bravidor.speedtestmaster.friend;

import com.bravidor.speedtestmaster.core.BaseSpeedTestService;
import com.bravidor.speedtestmaster.core.OnDetectSpeedListener;
import com.bravidor.speedtestmaster.core.ResourceProduct;
import com.bravidor.speedtestmaster.core.ServiceException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class ImageDownloadTask implements Runnable {

    private final ResourceProduct product;
    private OnDetectSpeedListener listener;
    private final BaseSpeedTestService service;
    private final Server server;
	/**
	 * Downloaded in this order, so each request is larger than the last; each becomes a file name
	 * such as random350x350.jpg.
	 */
	private final String[] imageSizes = {
                "350","500","750", "1000","1500",
                "2000", "2500","3000","3500","4000"};
    private HttpURLConnection connection;
    private HttpsURLConnection httpsConnection;
    private volatile boolean cancelled = false;

    public ImageDownloadTask(BaseSpeedTestService service, ResourceProduct product, OnDetectSpeedListener listener, Server server) {
        this.product = product;
        this.listener = listener;
        this.service = service;
        this.server = server;

    }

    /**
     * Drops the last path segment: a server URL ending in "/speedtest/upload.php" yields the part
     * ending in "/speedtest". A URL with no "/" makes substring throw, which run reports as an
     * error.
     */
    private String getBaseUrl() {
        String url = server.getUrl();
        int lastUrlSeparatorIndex = url.lastIndexOf("/");
        return url.substring(0, lastUrlSeparatorIndex);
    }

    @Override
    public void run() {
        try {
            // If cancel ran first, listener is null here; the resulting exception is caught, and
            // the null check below then suppresses the error callback.
            listener.onStart();

            String baseUrl = getBaseUrl();

            for (String imageSize : imageSizes) {
                URL url = new URL(String.format(Locale.US,"%s/random%sx%s.jpg", baseUrl, imageSize, imageSize));
                InputStream stream = null;

                // The scheme of the base URL decides which connection type the opened URL is cast
                // to.
                if(baseUrl.startsWith("https")){
                    this.httpsConnection = (HttpsURLConnection) url.openConnection();
                    stream = this.httpsConnection.getInputStream();
                } else{
                    this.connection = (HttpURLConnection) url.openConnection();
                    stream = this.connection.getInputStream();
                }

                // Called once per image, so up to 10 times in one run.
                service.onTransferStart();

                byte data[] = new byte[2048];
                int count;

                try {
                    while (stream != null && (count = stream.read(data, 0, data.length)) != -1) {
                        // Checked after each read and before writing, so the chunk read after the
                        // product has finished is not counted.
                        if (product.isFinish()) {
                            break;
                        }

                        if(cancelled){
                        	break;
                        }
                        // Only the byte count is passed on; the image data in the buffer is
                        // discarded.
                        product.write(count);
                    }
                } finally {
                    if(stream != null){
                    	stream.close();
                    }
                }
                // Ends the whole run, not just this image, once the product has enough data.
                if (product.isFinish()) {
                    return;
                }
                if(cancelled){
                	return;
                }
            }
        } catch (Exception ex) {
            // Copied to a local variable because cancel can null the field from another thread
            // between the check and the call.
            OnDetectSpeedListener currentListener = listener;
            if(currentListener != null){
                currentListener.onError(new ServiceException());
            }
        }
    }
    
    /**
     * Clears the listener so that no error is reported after cancelling; the volatile flag is seen
     * by the read loop after its next chunk, and by the check after the current image.
     */
    public void cancel(){
    	try {
    		listener = null;
    		cancelled = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
