package bps.module.hra_ber.filter;

/**
 * Search criteria for seniority records; the title starts null and the setter accepts any
 * value, including null.
 */
public class SeniorityFilter {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
