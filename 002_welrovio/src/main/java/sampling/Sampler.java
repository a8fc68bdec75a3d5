package sampling;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch points sampled during a recording: {time, x, y}.
 */
public class Sampler {
    private final List<long[]> samples = new ArrayList<>();

    public synchronized void add(long time, int x, int y) {
        samples.add(new long[]{time, x, y});
    }

    public synchronized void clear() {
        samples.clear();
    }
}
