package storage;

import java.io.File;

/**
 * Where a screenshot's crops and the backups of the screenshot go: the crops beside it, the
 * backups in its "backup" folder.
 */
public final class FileNames {
    private FileNames() {
    }

    public static String outputDir(String imagePath) {
        return new File(imagePath).getParent();
    }

    public static File backupDir(String imagePath) {
        File dir = new File(outputDir(imagePath), "backup");
        dir.mkdirs();
        return dir;
    }
}
