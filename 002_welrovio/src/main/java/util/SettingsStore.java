package util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import f2.BackupFiles;

/**
 * The apps that open a macro when they come to the front: each app's package with the macro
 * chosen for it, kept in the app's files.
 */
public final class SettingsStore {
    private static SettingsStore instance;
    private final File file;
    /** Package name to the chosen macro. */
    public final Map<String, String> apps = new LinkedHashMap<>();
    /** Package name to the app's label. */
    final Map<String, String> names = new LinkedHashMap<>();

    private SettingsStore(File file) {
        this.file = file;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", -1);
                if (f.length < 3) continue;
                names.put(f[0], f[1]);
                apps.put(f[0], f[2]);
            }
        } catch (IOException ignored) {
            // no app is registered yet
        }
    }

    public static synchronized SettingsStore getInstance() {
        File file = new File(BackupFiles.macroDir.getParentFile(), "auto_open.txt");
        if (instance == null || !instance.file.equals(file)) instance = new SettingsStore(file);
        return instance;
    }

    public synchronized String get(String packageName) {
        return apps.get(packageName);
    }

    public synchronized void put(String appName, String packageName, String chosen) {
        names.put(packageName, appName);
        apps.put(packageName, chosen);
    }

    public synchronized void remove(String packageName) {
        names.remove(packageName);
        apps.remove(packageName);
    }

    public synchronized void save() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> e : apps.entrySet()) {
            lines.add(e.getKey() + "\t" + names.get(e.getKey()) + "\t" + e.getValue());
        }
        try {
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }
}
