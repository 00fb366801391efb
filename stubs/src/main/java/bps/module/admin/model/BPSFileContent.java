/* Stand-in for the admin module of the host platform: the bytes of a stored file. */
package bps.module.admin.model;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;

import bps.core.model.DBEntity;

@Entity
public class BPSFileContent extends DBEntity {

    @Lob
    @Basic(fetch = FetchType.LAZY)
    private byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
