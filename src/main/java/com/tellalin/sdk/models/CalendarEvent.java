package com.tellalin.sdk.models;

import java.io.Serializable;
import java.util.TimeZone;

/** A calendar entry an ad offers to add; dates are "yyyy-MM-dd HH:mm[:ss]" in its time zone. */
public class CalendarEvent implements Serializable {
    private String title;
    private String description;
    private String location;
    /**
     * Dates stay unparsed text, so a malformed date is not detected here.
     */
    private String startDate;
    private String endDate;
    private String recurrence;
    private String reminder;
    /**
     * Defaults to the device's zone when the event is created. The zone is serialized with the
     * event.
     */
    private TimeZone timeZone = TimeZone.getDefault();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(String recurrence) {
        this.recurrence = recurrence;
    }

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
}
