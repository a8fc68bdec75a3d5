package com.welrovio.database;

import java.util.ArrayList;
import java.util.List;

/**
 * A macro line in a selection list, with the tab-led lines that belong to it.
 */
public class MacroLine {
    public MacroInfo info;
    public boolean selected;
    public final List<MacroLine> subLines = new ArrayList<>();
}
