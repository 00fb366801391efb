package bps.module.hra_ber.filter;

import bps.module.hra_ber.model.master.Category;

/**
 * Search criteria for documents; every field starts null and the setters accept any value,
 * including null.
 */
public class DocumentFilter {

    private Category category;
    private String note;
    private String title;

    public Category getCategory() {
        return category;
    }

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
