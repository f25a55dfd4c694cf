/*
 * Computes the two-byte file IDs of the sign and exchange certificates for a container number.
 */
package com.ralvalor.safeclient.certcreation.util;

/**
 * Certificate fids of a container as the chip files them: container 0 holds the sign cert at
 * 0x002F and the exchange cert at 0x002C (its key pairs sit at 0x002D/0x002E and 0x002A/0x002B);
 * each further container is 6 fids higher.
 */
public class FidUtil {
    public static byte[][] getCertFid(int containerID) {
        // For example, container 2 gives sign 0x2F + 12 = 0x3B and exchange 0x2C + 12 = 0x38,
        // returned as {0x00, 0x3B} and {0x00, 0x38}.
        int sign = 0x2F + 6 * containerID;
        int exchange = 0x2C + 6 * containerID;
        // Each fid is two big-endian bytes; the sign fid's high byte first becomes nonzero at
        // container 35 (0x0101).
        return new byte[][]{
                {(byte) (sign >> 8), (byte) sign},
                {(byte) (exchange >> 8), (byte) exchange}};
    }
}
