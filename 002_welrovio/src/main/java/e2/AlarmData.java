package e2;

/**
 * One schedule: a macro started at startTime (hour*100+minute) that runs for uptime minutes.
 */
public class AlarmData {
    public String macroName;
    public String macroFile;
    public int startTime;
    public int uptime;
    public boolean enabled;
    /** Starts while another enabled alarm is still running. */
    public boolean overlapping;
}
