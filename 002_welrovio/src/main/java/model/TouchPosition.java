package model;

import android.graphics.Point;

/**
 * A touch position: its start point, and for a two-point touch its end point (else null).
 */
public class TouchPosition {
    public final Point start;
    public final Point end;

    public TouchPosition(Point start, Point end) {
        this.start = start;
        this.end = end;
    }
}
