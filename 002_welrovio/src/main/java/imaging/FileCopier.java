package imaging;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a file, replacing the target; a missing source copies nothing.
 */
public final class FileCopier {
    private FileCopier() {
    }

    public static void copy(File source, File target) {
        try {
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ignored) {
            // nothing to keep when the source cannot be read
        }
    }
}
