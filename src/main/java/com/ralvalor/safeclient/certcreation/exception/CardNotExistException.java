/*
 * A checked exception whose message is "card not exist: " followed by the card ID; CertService
 * raises it during its response check.
 */
package com.ralvalor.safeclient.certcreation.exception;

/**
 * The device that a request was made for no longer answers with its card ID.
 */
public class CardNotExistException extends Exception {
    public CardNotExistException(String cardID) {
        super("card not exist: " + cardID);
    }
}
