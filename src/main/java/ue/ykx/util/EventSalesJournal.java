/*
 * Holds a start date, an end date, a text field and an integer type for an event or sales journal
 * entry, with plain getters and setters and a toString for logging. Unset fields stay null and the
 * type stays 0.
 */
package ue.ykx.util;

import java.util.Date;

public class EventSalesJournal {
    //Start Date
    private Date mStartDate;
    //End Date
    private Date mEndDate;
    //Project Colon
    private String mProjectColon;
    //the type of event and sales journal
    private int  mType;

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public Date getmStartDate() {
        return mStartDate;
    }

    public void setmStartDate(Date mStartDate) {
        this.mStartDate = mStartDate;
    }

    public Date getmEndDate() {
        return mEndDate;
    }

    public void setmEndDate(Date mEndDate) {
        this.mEndDate = mEndDate;
    }

    public String getmProjectColon() {
        return mProjectColon;
    }

    public void setmProjectColon(String mProjectColon) {
        this.mProjectColon = mProjectColon;
    }

    @Override
    public String toString() {
        // The text field is printed inside single quotes, so an empty value shows as '' and an
        // unset one as 'null'. The dates use Date.toString.
        return "EventSalesJournal{" +
                "mStartDate=" + mStartDate +
                ", mEndDate=" + mEndDate +
                ", mProjectColon='" + mProjectColon + '\'' +
                ", mType=" + mType +
                '}';
    }
}
