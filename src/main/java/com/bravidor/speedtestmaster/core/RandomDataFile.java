/*
 * Produces a scratch file of random bytes in the app cache directory, opening it once per instance
 * and reusing an existing file across runs without rewriting it.
 */
package com.bravidor.speedtestmaster.core;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

/**
 * Creates a cache file filled with random data.
 */
public class RandomDataFile {
    private RandomAccessFile randomFile;
    private final Random random = new Random();

    public RandomAccessFile getRandomFile() throws IOException {
        if (randomFile != null) {
            return randomFile;
        }

        final File cachedFile = createFile(getTempFileName());
        if (cachedFile.exists()) {
            // Reuse the existing file
            randomFile = new RandomAccessFile(cachedFile.getAbsolutePath(), "rw"); //$NON-NLS-1$
            return randomFile;
        }

        randomFile = new RandomAccessFile(cachedFile.getAbsolutePath(), "rw"); //$NON-NLS-1$
        randomFile.setLength(10000000);

        // Filling leaves the file pointer at the end, 10,000,000, so a caller reading from a new
        // file must seek first.
        swim10MBs();
        return randomFile;
    }

    private void swim10MBs() throws IOException {
        final byte rndByte[] = new byte[64000];
        // 156 blocks of 64,000 bytes give 9,984,000, and the 16,000-byte tail brings the total to
        // exactly the 10,000,000 set above.
        for (int i = 0; i < 156; i++) {
            random.nextBytes(rndByte);
            randomFile.write(rndByte);
        }
        final byte rndByte2[] = new byte[16000];
        random.nextBytes(rndByte2);
        randomFile.write(rndByte2);
    }

    private File createFile(final String fileName) {
        return new File(SpeedTestApplication.getInstance().getCacheDir(), fileName);
    }

    private String getTempFileName() {
        return "speed-test-random.tmp"; //$NON-NLS-1$
    }
}
