/*
 * Overview: Plain holder for one post comment with id, author, content and creation time as
 * Strings and a like count as int. RemoteRepository.toComments fills it from JSON.
 */
package com.ixterix.read.model.bean;

/**
 * 帖子评论，RemoteRepository 从 /mobile/post/bestComments、/mobile/post/comments 解析
 */
public class CommentBean {
    private String id;
    private String author;
    private String content;
    private String createdAt;
    /**
     * Parsed with JSONObject.getInt, so a missing or non-numeric likeCount makes the whole comment
     * list fail to load.
     */
    private int likeCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
}
