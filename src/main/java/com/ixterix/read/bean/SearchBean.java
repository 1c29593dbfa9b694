/*
 * Plain holder for a search entry: an id and its word, both Strings with getters and setters.
 */
package com.ixterix.read.bean;

public class SearchBean {
    private String id;
    private String word;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
