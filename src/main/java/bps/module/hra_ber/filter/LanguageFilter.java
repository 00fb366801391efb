/*
 * Single-field mutable holder for the iso2Code string, which starts null.
 */
package bps.module.hra_ber.filter;

public class LanguageFilter {

    private String iso2Code;

    public String getIso2Code() {
        return iso2Code;
    }

    public void setIso2Code(String iso2Code) {
        this.iso2Code = iso2Code;
    }
}
