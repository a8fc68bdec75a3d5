package schedule;

import e2.AlarmData;

/**
 * An alarm as one line of text: "macroFile|startTime|uptime|enabled|overlapping".
 */
public final class AlarmSerializer {
    private AlarmSerializer() {
    }

    public static String serialize(AlarmData alarm) {
        return alarm.macroFile + "|" + alarm.startTime + "|" + alarm.uptime + "|" + alarm.enabled + "|" + alarm.overlapping;
    }

    /** Reads a line of serialize(); the macro name is the file name without its last extension. */
    public static AlarmData deserialize(String line) {
        String[] f = line.split("\\|", -1);
        AlarmData alarm = new AlarmData();
        alarm.macroFile = f[0];
        int dot = f[0].lastIndexOf('.');
        alarm.macroName = dot > 0 ? f[0].substring(0, dot) : f[0];
        alarm.startTime = Integer.parseInt(f[1]);
        alarm.uptime = Integer.parseInt(f[2]);
        alarm.enabled = Boolean.parseBoolean(f[3]);
        alarm.overlapping = f.length > 4 && Boolean.parseBoolean(f[4]);
        return alarm;
    }
}
