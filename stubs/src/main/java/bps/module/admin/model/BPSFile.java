/* Stand-in for the admin module of the host platform: a stored file, found by its guid. */
package bps.module.admin.model;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToOne;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import bps.core.model.DBEntity;

@Entity
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class BPSFile extends DBEntity {

    @Column(unique = true)
    private String guid;
    private String name;
    private String mimeType;
    private long size;

    @JsonIgnore
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private BPSFileContent content;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public BPSFileContent getContent() {
        return content;
    }

    public void setContent(BPSFileContent content) {
        this.content = content;
    }

    @JsonIgnore
    public byte[] getBytes() {
        return content == null ? null : content.getBytes();
    }
}
