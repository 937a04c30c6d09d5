/*
 * One comment's text, Serializable so it can travel inside a serialized time sheet.
 */
package com.lanletia.models;

import java.io.Serializable;

public class Comment implements Serializable {
    private String comment;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
