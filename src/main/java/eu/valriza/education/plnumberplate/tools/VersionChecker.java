/*
 * Parses the stored version-check record from settings into a VersionInfo, and returns nothing
 * until a check has been saved.
 */
package eu.valriza.education.plnumberplate.tools;

import eu.valriza.education.plnumberplate.prefs.SettingsStore;

/**
 * Reads the last version check, kept under dvKey as "minutes;versionCode".
 */
public class VersionChecker {

    public static class VersionInfo {
        // minutes since the epoch
        public long checkMinutes;
        public int versionCode;
    }

    private SettingsStore settings;

    public VersionChecker(SettingsStore settings) {
        this.settings = settings;
    }

    // null when no check was ever stored
    public VersionInfo getVersionInfo() {
        String stored = settings.getStringPreference(SettingsStore.dvKey, "");
        if (stored.equals("")) {
            return null;
        }

        // "5;3" gives checkMinutes 5 and versionCode 3; a value without a ';' or with a part that
        // is not a number throws.
        String[] parts = stored.split(";");
        VersionInfo info = new VersionInfo();
        info.checkMinutes = Long.parseLong(parts[0]);
        info.versionCode = Integer.parseInt(parts[1]);
        return info;
    }
}
