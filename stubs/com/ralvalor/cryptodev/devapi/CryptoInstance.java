// Stand-in for the crypto device SDK's device instance. Every instance works on the one in-memory chip
// of the process: files by fid, user PIN "111111", RSA/SM2 key pairs (public key files hold a
// SubjectPublicKeyInfo, private ones PKCS#8), certificates, SHA256withRSA and SM3withSM2 (r||s) signing.
package com.ralvalor.cryptodev.devapi;

import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.multichip.param.CertBean;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CryptoInstance {
    public static final int ERR_FAIL = -1, ERR_PARAM = -2, ERR_FILE_NOT_FOUND = -5, ERR_PIN = -10,
            ERR_NOT_LOGIN = -11, ERR_KEY_NOT_FOUND = -20, ERR_KEY_MISMATCH = -21, ERR_FILE_EXISTS = -23,
            ERR_NO_ROOM = -24;
    private static final String PIN = "111111";
    private static final Map<Integer, byte[]> FILES = new ConcurrentHashMap<>();
    private static final ECNamedDomainParameters SM2 = new ECNamedDomainParameters(GMObjectIdentifiers.sm2p256v1,
            GMNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1));
    private static volatile boolean loggedIn;
    private final CryptoDevInfo info;

    public CryptoInstance(CryptoDevInfo info) {
        this.info = info;
    }

    private static int id(byte[] fid) {
        return ((fid[0] & 0xFF) << 8) | (fid[1] & 0xFF);
    }

    // A container's fids: exchange pub, pri, cert, then sign pub, pri, cert (container 0: 0x002A-0x002F).
    private static int fid(int container, int slot) {
        return 0x2A + 6 * container + slot;
    }

    public int open() {
        return 0;
    }

    public int close() {
        return 0;
    }

    public String getCardId() {
        return info.getCardId();
    }

    public int verifyPIN(String pin, int role) {
        loggedIn = PIN.equals(pin);
        return loggedIn ? 0 : ERR_PIN;
    }

    public int clearContainer(int role, String pin, int containerId) {
        int ret = verifyPIN(pin, role);
        for (int slot = 0; ret == 0 && slot < 6; slot++) FILES.remove(fid(containerId, slot));
        return ret;
    }

    public int createFile(XDJA_FILE file) {
        return FILES.putIfAbsent(id(file.id), new byte[file.room]) == null ? 0 : ERR_FILE_EXISTS;
    }

    public int deleteFile(byte[] fid) {
        return FILES.remove(id(fid)) == null ? ERR_FILE_NOT_FOUND : 0;
    }

    // Writes len bytes at offset: data, then zeros where data is shorter.
    public int writeFile(byte[] fid, int offset, int len, byte[] data) {
        byte[] file = FILES.get(id(fid));
        if (file == null) return ERR_FILE_NOT_FOUND;
        if (offset < 0 || offset + len > file.length) return ERR_NO_ROOM;
        Arrays.fill(file, offset, offset + len, (byte) 0);
        System.arraycopy(data, 0, file, offset, Math.min(len, data.length));
        return 0;
    }

    public int writeCert(byte[] fid, byte[] cert, int len) {
        FILES.put(id(fid), Arrays.copyOf(cert, len));
        return 0;
    }

    public int readCert(byte[] fid, byte[] buf, int[] len) {
        byte[] file = FILES.get(id(fid));
        if (file == null) return ERR_FILE_NOT_FOUND;
        if (file.length > buf.length) return ERR_PARAM;
        System.arraycopy(file, 0, buf, 0, file.length);
        len[0] = file.length;
        return 0;
    }

    // The public key at pubFid as a DER SubjectPublicKeyInfo.
    public int readPubKey(byte[] pubFid, byte[] buf, int[] len) {
        return FILES.containsKey(id(pubFid)) ? readCert(pubFid, buf, len) : ERR_KEY_NOT_FOUND;
    }

    public int genRSAKeyPair(int bits, byte[] pubFid, byte[] priFid) {
        if (!loggedIn) return ERR_NOT_LOGIN;
        RSAKeyPairGenerator gen = new RSAKeyPairGenerator();
        gen.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), new SecureRandom(), bits, 80));
        return storeKeyPair(gen.generateKeyPair(), pubFid, priFid);
    }

    public int genSM2KeyPair(byte[] pubFid, byte[] priFid) {
        if (!loggedIn) return ERR_NOT_LOGIN;
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(new ECKeyGenerationParameters(SM2, new SecureRandom()));
        return storeKeyPair(gen.generateKeyPair(), pubFid, priFid);
    }

    private static int storeKeyPair(AsymmetricCipherKeyPair pair, byte[] pubFid, byte[] priFid) {
        try {
            FILES.put(id(pubFid), SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(pair.getPublic()).getEncoded());
            FILES.put(id(priFid), PrivateKeyInfoFactory.createPrivateKeyInfo(pair.getPrivate()).getEncoded());
            return 0;
        } catch (Exception e) {
            return ERR_FAIL;
        }
    }

    // alg 1: SHA-256, PKCS#1 v1.5.
    public int RSASign(int bits, byte[] priFid, int alg, byte[] data, int dataLen, byte[] out, int[] outLen) {
        return sign(new RSADigestSigner(new SHA256Digest()), RSAKeyParameters.class, priFid, data, dataLen, out, outLen);
    }

    // alg 1: SM3 with the default user ID; the signature is r||s (64 bytes).
    public int SM2Sign(byte[] pubFid, byte[] priFid, int alg, byte[] data, int dataLen, byte[] out, int[] outLen) {
        if (!FILES.containsKey(id(pubFid))) return ERR_KEY_NOT_FOUND;
        return sign(new SM2Signer(PlainDSAEncoding.INSTANCE, new SM3Digest()), ECPrivateKeyParameters.class,
                priFid, data, dataLen, out, outLen);
    }

    private static int sign(Signer signer, Class<?> keyType, byte[] priFid, byte[] data, int dataLen, byte[] out, int[] outLen) {
        if (!loggedIn) return ERR_NOT_LOGIN;
        byte[] file = FILES.get(id(priFid));
        if (file == null) return ERR_KEY_NOT_FOUND;
        try {
            AsymmetricKeyParameter key = PrivateKeyFactory.createKey(file);
            if (!keyType.isInstance(key)) return ERR_PARAM;
            signer.init(true, key);
            signer.update(data, 0, dataLen);
            byte[] sig = signer.generateSignature();
            if (sig.length > out.length) return ERR_PARAM;
            System.arraycopy(sig, 0, out, 0, sig.length);
            outLen[0] = sig.length;
            return 0;
        } catch (Exception e) {
            return ERR_FAIL;
        }
    }

    // Checks the PIN and that each certificate's public key is the one at its key fids (for a double
    // SM2 bean: the exchange key pair it carries, a PKCS#8 private key), then files key pair and certs.
    public int importCert(CertBean bean) {
        int ret = verifyPIN(bean.pin, bean.role);
        if (ret != 0) return ret;
        int c = bean.containerNo;
        byte[] exchangePub = FILES.get(fid(c, 0));
        try {
            if (bean.keyPair != null) {
                ECPrivateKeyParameters pri = (ECPrivateKeyParameters) PrivateKeyFactory.createKey(bean.keyPair);
                exchangePub = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(new ECPublicKeyParameters(
                        pri.getParameters().getG().multiply(pri.getD()), pri.getParameters())).getEncoded();
            }
            if (bean.signCert != null && (ret = match(bean.signCert, FILES.get(fid(c, 3)))) != 0) return ret;
            if (bean.exchangeCert != null && (ret = match(bean.exchangeCert, exchangePub)) != 0) return ret;
        } catch (Exception e) {
            return ERR_PARAM;
        }
        if (bean.keyPair != null) {
            FILES.put(fid(c, 0), exchangePub);
            FILES.put(fid(c, 1), bean.keyPair.clone());
        }
        if (bean.signCert != null) FILES.put(fid(c, 5), bean.signCert.clone());
        if (bean.exchangeCert != null) FILES.put(fid(c, 2), bean.exchangeCert.clone());
        return 0;
    }

    private static int match(byte[] cert, byte[] pub) {
        if (pub == null) return ERR_KEY_NOT_FOUND;
        return Arrays.equals(Certificate.getInstance(cert).getSubjectPublicKeyInfo().getPublicKeyData().getBytes(),
                SubjectPublicKeyInfo.getInstance(pub).getPublicKeyData().getBytes()) ? 0 : ERR_KEY_MISMATCH;
    }
}
