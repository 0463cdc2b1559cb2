/*
 * Holds a database id and three Integer id parts named first, middle and last, each set on its own
 * and null until given. Callers must check for null before unboxing.
 */
package com.dalvirix.models.daoModels;

public class DeviceID {
    private Long id;
    private Integer firstID;
    private Integer middleID;
    private Integer lastID;

    public DeviceID() {}

    public DeviceID(Long id) {
        this.id = id;
    }

    /**
     * Stores all four values as given, and any of them may be null.
     */
    public DeviceID(Long id, Integer firstID, Integer middleID, Integer lastID) {
        this.id = id;
        this.firstID = firstID;
        this.middleID = middleID;
        this.lastID = lastID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getFirstID() {
        return firstID;
    }

    public void setFirstID(Integer firstID) {
        this.firstID = firstID;
    }

    public Integer getMiddleID() {
        return middleID;
    }

    public void setMiddleID(Integer middleID) {
        this.middleID = middleID;
    }

    public Integer getLastID() {
        return lastID;
    }

    public void setLastID(Integer lastID) {
        this.lastID = lastID;
    }

}
