package com.ellerix.oss;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's object storage: objects are files under oss.local-dir, served as file: URLs or under oss.url-base.
 */
@Component
public class LocalOssServiceImpl implements OssService {

    private static final Logger log = LoggerFactory.getLogger(LocalOssServiceImpl.class);

    @Value("${oss.local-dir:${java.io.tmpdir}/park-oss}")
    private String localDir;

    @Value("${oss.url-base:}")
    private String urlBase;

    @Override
    public String getImageUrl(String path) {
        if (StringUtils.isBlank(path)) {
            return null;
        }
        if (isUrl(path)) {
            return path;
        }
        String objectKey = toObjectKey(path);
        if (StringUtils.isNotBlank(urlBase)) {
            return StringUtils.removeEnd(urlBase, "/") + "/" + objectKey;
        }
        return resolve(objectKey).toUri().toString();
    }

    @Override
    public File getOSS2File(String path) {
        if (StringUtils.isBlank(path)) {
            throw new IllegalArgumentException("OSS路径为空");
        }
        try {
            Path target = Files.createTempFile("oss-", "-" + fileName(path));
            Path source = sourceOf(path);
            if (source != null) {
                if (!Files.isRegularFile(source)) {
                    Files.deleteIfExists(target);
                    throw new UncheckedIOException(new IOException("OSS文件不存在: " + path));
                }
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            } else {
                try (InputStream in = new URL(path).openStream()) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            log.info("[OSS下载] path[{}], file[{}]", path, target);
            return target.toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void upload(String path, byte[] content) {
        Path target = resolve(toObjectKey(path));
        try {
            Files.createDirectories(target.getParent());
            Files.write(target, content);
            log.info("[OSS上传] path[{}], file[{}]", path, target);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path sourceOf(String path) {
        if (path.startsWith("file:")) {
            return Paths.get(URI.create(path));
        }
        if (StringUtils.isNotBlank(urlBase) && path.startsWith(urlBase)) {
            return resolve(toObjectKey(path.substring(urlBase.length())));
        }
        if (isUrl(path)) {
            return null;
        }
        return resolve(toObjectKey(path));
    }

    private Path resolve(String objectKey) {
        Path root = Paths.get(localDir).toAbsolutePath().normalize();
        Path file = root.resolve(objectKey).normalize();
        if (!file.startsWith(root)) {
            throw new IllegalArgumentException("OSS路径越界: " + objectKey);
        }
        return file;
    }

    private static String toObjectKey(String path) {
        return StringUtils.stripStart(path.replace('\\', '/'), "/");
    }

    private static String fileName(String path) {
        String name = StringUtils.substringAfterLast(toObjectKey(path), "/");
        return StringUtils.isEmpty(name) ? toObjectKey(path) : name;
    }

    private static boolean isUrl(String path) {
        return path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:");
    }
}
