/*
 * Holds one coach entry as strings. CoachList fills the coach id, name and photo from the
 * recommended list and reads the id and name back for its rows and taps.
 */
package com.alriza.getset;

public class SliderGetSet {
    private String id;
    /**
     * Stores a file name, and callers build the full URL under "images/".
     */
    private String photo;
    private String coach_id;
    private String coach_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCoach_id() {
        return coach_id;
    }

    public void setCoach_id(String coach_id) {
        this.coach_id = coach_id;
    }

    public String getCoach_name() {
        return coach_name;
    }

    public void setCoach_name(String coach_name) {
        this.coach_name = coach_name;
    }
}
