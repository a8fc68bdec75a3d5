package components;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A raw gesture being written to its temporary file; finish() completes the file.
 */
public class PendingTask {
    private final OutputStream out;

    public PendingTask(OutputStream out) {
        this.out = out;
    }

    public void finish() {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
