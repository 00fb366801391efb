/* Stand-in for the host platform: an entity that is deleted softly and knows when it was created. */
package bps.core.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.fasterxml.jackson.annotation.JsonIgnore;

@MappedSuperclass
public abstract class DBPermanentEntity extends DBEntity {

    private boolean deleted;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(updatable = false)
    private Date createdDate;

    @PrePersist
    void stampCreated() {
        if (createdDate == null) createdDate = new Date();
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    /** True until the entity is saved for the first time. */
    @JsonIgnore
    public boolean isNew() {
        return getId() == null;
    }
}
