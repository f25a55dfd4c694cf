// Stand-in for the crypto device SDK's file description passed to CryptoInstance.createFile.
package com.ralvalor.SafeKey;

public class XDJA_FILE {
    public byte read_Acl;
    public byte write_Acl;
    public int room;
    public byte type;
    public byte[] id;
}
