package com.welrovio.database;

import java.util.Date;

import macro.MacroFileParser;

/**
 * One line of a macro file: its fields, whether the selection list hides it (the header), and
 * for a file's header info the time the file was saved.
 */
public class MacroInfo {
    public final String macroFile;
    public String[] fields = new String[0];
    public boolean hidden;
    public Date time;

    public MacroInfo(String macroFile) {
        this.macroFile = macroFile;
    }

    public void parse(String[] fields) {
        this.fields = fields;
        hidden = fields.length == 0 || fields[0].startsWith(MacroFileParser.HEADER);
    }

    @Override
    public String toString() {
        return String.join(MacroFileParser.JOIN, fields);
    }
}
