/*
 * A single static wrapper over System.currentTimeMillis, in milliseconds since the epoch.
 */
package eu.valriza.education.plnumberplate.tools;

/**
 * The one clock of the app: every time stamp goes through it.
 */
public class TimeUtils {

    // the wall clock in milliseconds
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
