/*
 * A mutable holder of an int type and a card ID, both public and reassignable after construction.
 */
package com.ralvalor.safeclient.certcreation.event;

public class RequestPhonePermission {
    public int type;
    public String cardID;

    public RequestPhonePermission(int type, String cardID) {
        this.type = type;
        this.cardID = cardID;
    }
}
