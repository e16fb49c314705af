/*
 * A static, non-instantiable helper that trims a URL down to the text after a domain string.
 */
package com.ellerix.park.service.report.full.impl;

/**
 * 取图片地址中域名之后的部分（对象存储的文件路径）
 */
public class ExtractContentAfterDomain {

    private ExtractContentAfterDomain() {
    }

    /**
     * "https://b.oss.aliyuncs.com/p/1.jpg" 与 "aliyuncs.com/" 得 "p/1.jpg"；不含域名时原样返回
     */
    public static String extractContentAfterDomain(String url, String domain) {
        if (url == null) {
            return null;
        }
        // Only the first occurrence of the domain counts. A null domain makes indexOf throw.
        int index = url.indexOf(domain);
        return index < 0 ? url : url.substring(index + domain.length());
    }
}
