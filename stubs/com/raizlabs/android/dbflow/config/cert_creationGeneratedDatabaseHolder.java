// Stand-in for the holder DBFlow's annotation processor generates for this module: registers CertDataBase.
package com.raizlabs.android.dbflow.config;

import com.ralvalor.safeclient.certcreation.databases.CertDataBase;

public final class cert_creationGeneratedDatabaseHolder extends DatabaseHolder {
    public cert_creationGeneratedDatabaseHolder() {
        putDatabase(CertDataBase.class);
    }
}
