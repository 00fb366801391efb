/*
 * JPA entity tying one master Inventory item to one WorkflowAction, with four yes/no flags and a
 * free-text comment. Both references are many-to-one, so one action can hold many of these rows
 * and one Inventory can appear under many actions. The class only stores state, and no method ties
 * the flags to each other, so any combination can be saved.
 */
package bps.module.hra_ber.model;

import bps.core.model.DBEntity;
import bps.module.hra_ber.model.master.Inventory;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class ActionInventory extends DBEntity {

    @ManyToOne
    private Inventory inventory;

    /**
     * All four flags start false on new instances. As Boolean wrappers they can still be set to
     * null, which callers that unbox them must handle.
     */
    private Boolean ordered = false;
    private Boolean selected = false;
    private Boolean inventorySent = false;
    private Boolean onChecklist = false;

    private String comment;

    @ManyToOne
    private WorkflowAction workflowAction;

    public Inventory getInventory() {
        return inventory;
    }

    public Boolean getOrdered() {
        return ordered;
    }

    public Boolean getSelected() {
        return selected;
    }

    public Boolean getInventorySent() {
        return inventorySent;
    }

    public Boolean getOnChecklist() {
        return onChecklist;
    }

    public String getComment() {
        return comment;
    }

    public WorkflowAction getWorkflowAction() {
        return workflowAction;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public void setOrdered(Boolean ordered) {
        this.ordered = ordered;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setInventorySent(Boolean inventorySent) {
        this.inventorySent = inventorySent;
    }

    public void setOnChecklist(Boolean onChecklist) {
        this.onChecklist = onChecklist;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setWorkflowAction(WorkflowAction workflowAction) {
        this.workflowAction = workflowAction;
    }
}
