/*
 * Holds one entry as seven strings with getters and setters: an order id, a customer name, oddate,
 * odtime, a course photo, a coach name and a status. Every value is kept exactly as set, with no
 * parsing or validation, so callers handle any formatting.
 */
package com.alriza.getset;

public class requestGetterSetter {
    private String order_id;
    private String customer_name;
    private String oddate;
    private String odtime;
    private String course_photo;
    private String coach_name;
    /**
     * Kept as free text; no set of allowed values is enforced here.
     */
    private String status;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getOddate() {
        return oddate;
    }

    public void setOddate(String oddate) {
        this.oddate = oddate;
    }

    public String getOdtime() {
        return odtime;
    }

    public void setOdtime(String odtime) {
        this.odtime = odtime;
    }

    public String getCourse_photo() {
        return course_photo;
    }

    public void setCourse_photo(String course_photo) {
        this.course_photo = course_photo;
    }

    public String getCoach_name() {
        return coach_name;
    }

    public void setCoach_name(String coach_name) {
        this.coach_name = coach_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
