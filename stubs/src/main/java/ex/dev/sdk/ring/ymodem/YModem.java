package ex.dev.sdk.ring.ymodem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

/**
 * Stand-in for the ring SDK's YModem sender, which writes an MCU firmware image to the ring. Here
 * send reads the whole file and hands it to the ring, which then restarts (see RingManager).
 */
public class YModem {

    private final Consumer<File> mRing;

    /**
     * RingManager builds the sender and passes what the ring does with a received image.
     */
    public YModem(Consumer<File> ring) {
        mRing = ring;
    }

    /**
     * Blocks until the file is read. A missing or unreadable file throws before the ring gets
     * anything.
     */
    public void send(File file) throws IOException {
        Files.readAllBytes(file.toPath());
        mRing.accept(file);
    }
}
