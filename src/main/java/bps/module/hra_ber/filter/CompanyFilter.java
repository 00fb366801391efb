package bps.module.hra_ber.filter;

/**
 * Search criteria for company records; the title starts null and the setter accepts any
 * value, including null.
 */
public class CompanyFilter {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
