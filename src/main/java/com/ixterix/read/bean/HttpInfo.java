package com.ixterix.read.bean;

/**
 * A request's url and the screen class it is tagged with.
 */
public class HttpInfo {
    private String url;
    private Class<?> tag;

    public HttpInfo(String url, Class<?> tag) {
        this.url = url;
        this.tag = tag;
    }

    public Class<?> getTag() {
        return tag;
    }
}
