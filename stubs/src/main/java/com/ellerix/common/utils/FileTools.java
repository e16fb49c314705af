package com.ellerix.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the platform's shared file helpers.
 */
public final class FileTools {

    private FileTools() {
    }

    /**
     * Downloads the URL (http, https or file) into the temporary directory under the given name.
     */
    public static File getFileFromUrl(String url, String fileName) throws IOException {
        Path target = Paths.get(System.getProperty("java.io.tmpdir"), fileName);
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
        return target.toFile();
    }
}
