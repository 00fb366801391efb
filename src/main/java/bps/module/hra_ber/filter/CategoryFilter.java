/*
 * Mutable holder pairing a CategoryAllocations reference with a title string. It has no logic, and
 * both fields start null until their setters run.
 */
package bps.module.hra_ber.filter;

import bps.module.hra_ber.model.master.CategoryAllocations;

public class CategoryFilter {

    private CategoryAllocations allocation;
    private String title;

    public CategoryAllocations getAllocation() {
        return allocation;
    }

    public String getTitle() {
        return title;
    }

    public void setAllocation(CategoryAllocations allocation) {
        this.allocation = allocation;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
