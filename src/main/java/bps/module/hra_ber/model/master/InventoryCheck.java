/*
 * Persistent record that ties one Inventory to a Checklist and a Folder, with a flag for checking
 * the recipient and a free-text comment. It also carries a checked flag that is never persisted.
 * The four-argument constructor fills the stored references and the recipient flag but not the
 * comment, which is set only through setComment.
 */
package bps.module.hra_ber.model.master;

import bps.core.model.DBPermanentEntity;
import bps.module.hra_ber.model.Folder;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

/**
 * Represents checking of inventory for given checklist
 * @see Inventory
 * @see Checklist
 */
@Entity
public class InventoryCheck extends DBPermanentEntity
{
    @OneToOne
    @JoinColumn(name = "inventoryId")
    private Inventory inventory;

    /**
     * Defaults to false, but the four-argument constructor overwrites it with its argument, so
     * passing null leaves it null.
     */
    @Column(name = "checkRecipient")
    private Boolean checkRecipient = false;

    @ManyToOne
    @JoinColumn(name = "checklistId")
    private Checklist checklist;

    @ManyToOne
    private Folder folder;

    /**
     * Transient, so it is never stored and starts as false on every instance until setChecked is
     * called.
     */
    @Transient
    private boolean checked;

    /**
     * Unannotated, so JPA maps it with its default column naming.
     */
    private String comment;

    public InventoryCheck() { }

    public InventoryCheck(Inventory inventory, Boolean checkRecipient, Checklist checklist, Folder folder) {
        this.inventory = inventory;
        this.checkRecipient = checkRecipient;
        this.checklist = checklist;
        this.folder = folder;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Boolean getCheckRecipient() {
        return checkRecipient;
    }

    public Checklist getChecklist() {
        return checklist;
    }

    public Folder getFolder() {
        return folder;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getComment() {
        return comment;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public void setCheckRecipient(Boolean checkRecipient) {
        this.checkRecipient = checkRecipient;
    }

    public void setChecklist(Checklist checklist) {
        this.checklist = checklist;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
