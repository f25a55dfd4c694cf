// Stand-in for the crypto device SDK's import parameter: the certificates (and for double SM2 the
// exchange key pair, a PKCS#8 private key) that CryptoInstance.importCert writes into a container.
package com.ralvalor.multichip.param;

public class CertBean {
    public final String kind;
    public final int role;
    public final String pin;
    public final int containerNo;
    public final byte[] signCert;
    public final byte[] exchangeCert;
    public final byte[] keyPair;

    private CertBean(String kind, int role, String pin, int containerNo, byte[] signCert, byte[] exchangeCert, byte[] keyPair) {
        this.kind = kind;
        this.role = role;
        this.pin = pin;
        this.containerNo = containerNo;
        this.signCert = signCert;
        this.exchangeCert = exchangeCert;
        this.keyPair = keyPair;
    }

    public static CertBean createSingleRSASignCert(int role, String pin, int containerNo, byte[] signCert) {
        return new CertBean("RSA sign", role, pin, containerNo, signCert, null, null);
    }

    public static CertBean createSingleRSAExchangeCert(int role, String pin, int containerNo, byte[] exchangeCert) {
        return new CertBean("RSA exchange", role, pin, containerNo, null, exchangeCert, null);
    }

    public static CertBean createSingleSM2SignCert(int role, String pin, int containerNo, byte[] signCert) {
        return new CertBean("SM2 sign", role, pin, containerNo, signCert, null, null);
    }

    public static CertBean createSingleSM2ExchangeCert(int role, String pin, int containerNo, byte[] exchangeCert) {
        return new CertBean("SM2 exchange", role, pin, containerNo, null, exchangeCert, null);
    }

    public static CertBean createDoubleSM2CertSkf(int role, String pin, int containerNo, byte[] signCert, byte[] exchangeCert, byte[] keyPair) {
        return new CertBean("SM2 double", role, pin, containerNo, signCert, exchangeCert, keyPair);
    }

    @Override
    public String toString() {
        return "CertBean{" + kind + ", role=" + role + ", container=" + containerNo
                + ", signCert=" + (signCert == null ? 0 : signCert.length)
                + ", exchangeCert=" + (exchangeCert == null ? 0 : exchangeCert.length)
                + ", keyPair=" + (keyPair == null ? 0 : keyPair.length) + "}";
    }
}
