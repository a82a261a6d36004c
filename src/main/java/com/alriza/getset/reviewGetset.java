/*
 * Holds one review as five strings: its id, the author's user id and name, the rating and the
 * comment text. Each is stored as given, and the rating stays text until a caller parses it.
 */
package com.alriza.getset;

public class reviewGetset {
    private String id;
    private String user_id;
    private String rating;
    private String user_name;
    private String comments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
