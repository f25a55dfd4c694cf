// Stand-in for the crypto device SDK's description of one present device.
package com.ralvalor.cryptodev;

public class CryptoDevInfo {
    private final CryptoDevType type;
    private final String cardId;

    public CryptoDevInfo(CryptoDevType type, String cardId) {
        this.type = type;
        this.cardId = cardId;
    }

    public CryptoDevType getType() {
        return type;
    }

    public String getCardId() {
        return cardId;
    }
}
