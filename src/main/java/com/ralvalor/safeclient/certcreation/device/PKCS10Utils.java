/*
 * Builds a PKCS#10 request whose key lives on a crypto device. getP10RequestBC opens the device,
 * checks the PIN, can make a key pair at fixed fids, reads the public key, and gives BouncyCastle
 * a ContentSigner that sends the to-be-signed bytes to the device. RSA is used when the CA
 * algorithm equals CA_ALG_RSA, SM2 otherwise. Each path that opened a device closes it before
 * returning.
 */
package com.ralvalor.safeclient.certcreation.device;

import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.safeclient.certcreation.AppConfig;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Builds a PKCS#10 request whose key pair is made on the device at the sign key fids and whose
 * signature the device makes (RSA 1024 SHA256withRSA, or SM3withSM2).
 */
public class PKCS10Utils {
    private static final PKCS10Utils INSTANCE = new PKCS10Utils();
    /**
     * Order n of the sm2p256v1 curve, needed to convert SM2 signatures between r||s and DER.
     */
    private static final BigInteger SM2_N = GMNamedCurves.getByName("sm2p256v1").getN();

    public static PKCS10Utils getInstance() {
        return INSTANCE;
    }

    /**
     * Base64 (no line breaks) of the DER request for dn; "errorCode" + code on a device error, ""
     * without a device. newKeyPair false signs with the key pair already on the device.
     */
    public String getP10RequestBC(CryptoDevType type, String dn, boolean newKeyPair) {
        // The key fids are fixed, so a new key pair replaces the one in these slots and newKeyPair
        // false reuses it.
        final byte[] pubFid = new byte[]{0x00, 0x2D};
        final byte[] priFid = new byte[]{0x00, 0x2E};
        final boolean rsa = AppConfig.CA_ALG_RSA.equals(AppConfig.getInstance().getCaAlg());
        final CryptoInstance context = DeviceWrapper.getCryptoInstance(type);
        if (context == null) {
            return "";
        }
        // A one-element array, so the anonymous signer can store the device result where this
        // method reads it after build; the PIN is checked with an empty string.
        final int[] ret = new int[]{DeviceWrapper.verifyPin(type, "")};
        if (ret[0] == 0 && newKeyPair) {
            ret[0] = rsa ? context.genRSAKeyPair(AppConfig.RSA_KEY_LEN_1024, pubFid, priFid)
                    : context.genSM2KeyPair(pubFid, priFid);
        }
        byte[] pubKey = new byte[1024];
        int[] pubKeyLen = new int[1];
        if (ret[0] == 0) {
            // Fills up to 1024 bytes and reports the real length, which trims the buffer before it
            // is parsed as SubjectPublicKeyInfo.
            ret[0] = context.readPubKey(pubFid, pubKey, pubKeyLen);
        }
        if (ret[0] != 0) {
            // Closed here because the finally below covers only the build.
            context.close();
            return "errorCode" + ret[0];
        }
        ContentSigner signer = new ContentSigner() {
            private final ByteArrayOutputStream data = new ByteArrayOutputStream();

            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return new DefaultSignatureAlgorithmIdentifierFinder().find(rsa ? "SHA256withRSA" : "SM3withSM2");
            }

            @Override
            public OutputStream getOutputStream() {
                return data;
            }

            @Override
            public byte[] getSignature() {
                // Holds everything the builder wrote for the request info before asking for the
                // signature.
                byte[] tbs = data.toByteArray();
                byte[] sign = new byte[256];
                int[] signLen = new int[1];
                ret[0] = rsa ? context.RSASign(AppConfig.RSA_KEY_LEN_1024, priFid, 1, tbs, tbs.length, sign, signLen)
                        : context.SM2Sign(pubFid, priFid, 1, tbs, tbs.length, sign, signLen);
                if (ret[0] != 0) {
                    // A device failure gives an empty signature instead of throwing, so build
                    // finishes and the ret check after it returns the errorCode string.
                    return new byte[0];
                }
                // Trimmed to the reported length; e.g. an RSA 1024 signature keeps 128 of the 256
                // buffer bytes.
                sign = Arrays.copyOf(sign, signLen[0]);
                if (rsa) {
                    return sign;
                }
                try {
                    // The device gives SM2 as r||s; a PKCS#10 carries it DER-encoded.
                    BigInteger[] rs = PlainDSAEncoding.INSTANCE.decode(SM2_N, sign);
                    return StandardDSAEncoding.INSTANCE.encode(SM2_N, rs[0], rs[1]);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        try {
            byte[] request = new PKCS10CertificationRequestBuilder(new X500Name(dn),
                    SubjectPublicKeyInfo.getInstance(Arrays.copyOf(pubKey, pubKeyLen[0]))).build(signer).getEncoded();
            // ret is checked again because the signer can fail inside build.
            return ret[0] != 0 ? "errorCode" + ret[0] : Base64.toBase64String(request);
        } catch (IOException e) {
            // An encoding failure returns "", the same as having no device.
            return "";
        } finally {
            context.close();
        }
    }
}
