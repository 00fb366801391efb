/*
 * Mutable holder for a title, a Boolean order flag, a note, a ChecklistType and a Category, each
 * with a plain getter and setter and no validation.
 */
package bps.module.hra_ber.filter;

import bps.module.hra_ber.model.master.Category;
import bps.module.hra_ber.model.master.ChecklistType;

public class InventoryFilter {

    private String title;
    /**
     * A Boolean wrapper, not boolean, so it has three states: null until set, then true or false.
     * Unboxing it while it is null throws NullPointerException.
     */
    private Boolean order;
    private String note;
    private ChecklistType checklistType;
    private Category category;

    public String getTitle() {
        return title;
    }

    public Boolean getOrder() {
        return order;
    }

    public String getNote() {
        return note;
    }

    public ChecklistType getChecklistType() {
        return checklistType;
    }

    public Category getCategory() {
        return category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrder(Boolean order) {
        this.order = order;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setChecklistType(ChecklistType checklistType) {
        this.checklistType = checklistType;
    }

    public void setCategory(Category category) {
        this.category = category;
    }
}
