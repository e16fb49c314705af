package com.ellerix.oss;

import java.io.File;

/**
 * Stand-in for the platform's object storage client: URLs of stored objects and downloads of them.
 */
public interface OssService {

    String getImageUrl(String path);

    File getOSS2File(String path);

    void upload(String path, byte[] content);
}
