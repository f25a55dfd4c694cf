// Stand-in for the crypto device SDK's chip driver: presents the one in-memory chip of this process,
// whose card ID (32 upper-case hex digits) is made once per process.
package com.ralvalor.cryptodev.driver.chipmanager;

import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevType;

import java.math.BigInteger;
import java.security.SecureRandom;

public class ChipManagerDriver {
    private static final String CARD_ID = String.format("%032X", new BigInteger(128, new SecureRandom()));

    public CryptoDevInfo scan() {
        return new CryptoDevInfo(CryptoDevType.DEV_TYPE_Chip, CARD_ID);
    }
}
