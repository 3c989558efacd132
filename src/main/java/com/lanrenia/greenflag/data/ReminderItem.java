/*
 * Mutable bean for one reminder: its name, an enabled flag, a date and a separate reminder date.
 * It does no validation and no parsing.
 */
package com.lanrenia.greenflag.data;

import java.util.Date;

public class ReminderItem  {
    private String mName;
    private boolean mIsEnabled;    
    private Date mDate;
    private Date mReminderDate;
    
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    public Date getDate() {
        return mDate;
    }

    /**
     * Keeps the given Date object itself, not a copy, so later changes to that object show through
     * here.
     */
    public void setDate(Date date) {
        mDate = date;
    }

    public Date getReminderDate() {
        return mReminderDate;
    }

    public void setReminderDate(Date remindDate) {
        mReminderDate = remindDate;
    }
    
    @Override
    public String toString() {
        // The label printed is RemindServiceItem, not the class name.
        return "RemindServiceItem [mName=" + mName + ", mIsEnabled="
                + mIsEnabled + ", mDate=" + mDate + ", mReminderDate="
                + mReminderDate + "]";
    }

}
