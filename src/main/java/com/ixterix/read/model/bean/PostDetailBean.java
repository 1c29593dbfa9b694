/*
 * Overview: Plain holder for a post's detail: id, title, content, author and creation time. All
 * are Strings, filled by RemoteRepository.toPost from one JSON object.
 */
package com.ixterix.read.model.bean;

/**
 * 帖子（求助/书评）详情，RemoteRepository 从 /mobile/post/helpsDetail、/mobile/post/reviewDetail 解析
 */
public class PostDetailBean {
    /**
     * Each field is read with getString, so a missing key fails the whole detail request rather
     * than leaving that field null.
     */
    private String id;
    private String title;
    private String content;
    private String author;
    private String createdAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
