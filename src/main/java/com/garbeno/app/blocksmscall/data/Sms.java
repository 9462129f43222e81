/*
 * Plain data holder for one message or call record, filled either field by field through setters
 * or all at once by the eleven-argument constructor, with no validation or derived values.
 */
package com.garbeno.app.blocksmscall.data;

/**
 * Hold all Sms data including block sms status, process inbox, outbox sms
 */
public class Sms {

    /**
     * isRead is read and written through getTotal and setTotal, not through accessors named after
     * it.
     */
    private int smsId;
    private int isRead;
    private int inbox;
    private int isCall;
    private int isSms;

    /**
     * displayName is reached through getName and setName, and contentSMS through both
     * getMessage/setMessage and getContentSMS/setContentSMS.
     */
    private String phoneNumber;
    private String displayName;
    private String date;
    private String contentSMS;
    private String contentPhone;
    private String data;

    public Sms() {
        super();
    }

    /**
     * Arguments are stored in the order given, which differs from the field order: isRead and
     * inbox follow date, and the int flags sit between date and the content strings.
     */
    public Sms(int sms_id, String phoneNumber, String displayName, String date, int isRead, int inbox,
            int isCall, int isSms, String contentSMS, String contentPhone, String data) {
        super();
        this.smsId = sms_id;
        this.phoneNumber = phoneNumber;
        this.displayName = displayName;
        this.date = date;
        this.isRead = isRead;
        this.inbox = inbox;
        this.isCall = isCall;
        this.isSms = isSms;
        this.contentSMS = contentSMS;
        this.contentPhone = contentPhone;
        this.data = data;
    }

    public int getSmsId() {
        return smsId;
    }

    /**
     * Writes smsId despite the spelling of the name; getSmsId reads the same field.
     */
    public void setSmsIdd(int smsId) {
        this.smsId = smsId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String aadress) {
        this.phoneNumber = aadress;
    }

    public String getName() {
        return displayName;
    }

    public void setName(String name) {
        this.displayName = name;
    }

    /**
     * Same field as getContentSMS, so a change made through either setter shows in both getters.
     */
    public String getMessage() {
        return contentSMS;
    }

    public void setMessage(String message) {
        this.contentSMS = message;
    }

    /**
     * Returns the isRead field; setTotal writes that same field.
     */
    public int getTotal() {
        return isRead;
    }

    public void setTotal(int total) {
        this.isRead = total;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getInbox() {
        return inbox;
    }

    public void setInbox(int inbox) {
        this.inbox = inbox;
    }

    public int getIsCall() {
        return isCall;
    }

    public void setIsCall(int isCall) {
        this.isCall = isCall;
    }

    public int getIsSms() {
        return isSms;
    }

    public void setIsSms(int isSms) {
        this.isSms = isSms;
    }

    public String getContentSMS() {
        return contentSMS;
    }

    public void setContentSMS(String contentSMS) {
        this.contentSMS = contentSMS;
    }

    public String getContentPhone() {
        return contentPhone;
    }

    public void setContentPhone(String contentPhone) {
        this.contentPhone = contentPhone;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
