/*
 * Holds one course as eleven plain string fields with getters and setters. Nothing is checked or
 * converted, so price, rating and seats stay as the text the service sent. CategoryDetails sets
 * eight of them from each course JSON object: id, name, price, coach name, city, photo, rating and
 * seats left. It then reads all eight but the id to draw a row and uses the id for the tap.
 */
package com.alriza.getset;

public class courselistGetterSetter {
    private String coach_id;
    private String course_name;
    private String course_detail;
    /**
     * Kept as text and shown after a currency label without being parsed.
     */
    private String course_price;
    private String category_name;
    private String course_id;
    private String coach_name;
    private String course_city;
    /**
     * Filled from the JSON field "course_image". The screen loads it under "images/course/".
     */
    private String course_photo;
    /**
     * Stored as text. CategoryDetails parses it to a float for the rating bar and ignores values
     * that do not parse.
     */
    private String rating;
    /**
     * Filled from the JSON field "allowed_trainee". It is displayed as text followed by the
     * seats-left label.
     */
    private String seats_left;

    public String getCoach_id() {
        return coach_id;
    }

    public void setCoach_id(String coach_id) {
        this.coach_id = coach_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getCourse_detail() {
        return course_detail;
    }

    public void setCourse_detail(String course_detail) {
        this.course_detail = course_detail;
    }

    public String getCourse_price() {
        return course_price;
    }

    public void setCourse_price(String course_price) {
        this.course_price = course_price;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getCoach_name() {
        return coach_name;
    }

    public void setCoach_name(String coach_name) {
        this.coach_name = coach_name;
    }

    public String getCourse_city() {
        return course_city;
    }

    public void setCourse_city(String course_city) {
        this.course_city = course_city;
    }

    public String getCourse_photo() {
        return course_photo;
    }

    public void setCourse_photo(String course_photo) {
        this.course_photo = course_photo;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getSeats_left() {
        return seats_left;
    }

    public void setSeats_left(String seats_left) {
        this.seats_left = seats_left;
    }
}
