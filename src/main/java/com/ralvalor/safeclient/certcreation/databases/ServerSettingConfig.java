/*
 * DBFlow table of server settings in CertDataBase: server address, vendor choices for live check,
 * OCR and NFC, the NFC server address, and numbers and flags for certificate behaviour. id is
 * auto-incremented, so a new row gets its key when saved.
 */
package com.ralvalor.safeclient.certcreation.databases;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * 服务器配置表
 */
@Table(database = CertDataBase.class)
public class ServerSettingConfig extends BaseModel {
    @PrimaryKey(autoincrement = true)
    public long id;
    @Column
    public String ip;
    @Column
    public String port;
    @Column
    public int liveCompany;
    @Column
    public int ocrCompany;
    @Column
    public int nfcCompany;
    @Column
    public String nfcServerIP;
    @Column
    public String nfcServerPort;
    @Column
    public int isSupportCertContentUpdate;
    @Column
    public int cert_alg;
    @Column
    public int cityName;
    @Column
    public int certNum;

    /**
     * Fills the fields only; save() writes the row.
     */
    public void insertData(String ip, String port, int liveCompany, int ocrCompany, int nfcCompany,
                           String nfcServerIP, String nfcServerPort, int isSupportCertContentUpdate,
                           int certAlg, int cityName, int certNum) {
        // id is left untouched, so filling a loaded row and calling save() updates that row, while
        // a new object is inserted as a new row.
        this.ip = ip;
        this.port = port;
        this.liveCompany = liveCompany;
        this.ocrCompany = ocrCompany;
        this.nfcCompany = nfcCompany;
        this.nfcServerIP = nfcServerIP;
        this.nfcServerPort = nfcServerPort;
        this.isSupportCertContentUpdate = isSupportCertContentUpdate;
        this.cert_alg = certAlg;
        this.cityName = cityName;
        this.certNum = certNum;
    }
}
