package com.p.keepfit.model;

/**
 * Answer of oss/upload: where the stored file is served.
 */
public class ImageUpload {
    private String url;

    public String getUrl() {
        return url;
    }
}
