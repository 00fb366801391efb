/*
 * JPA entity holding twelve string codes, one for each Folder field of the same stem: title, first
 * and last name, gender, birthday, street, number, zip, place, personal number, entry date and
 * function. It has only getters and setters, and Settings holds one instance through its epdCodes
 * field. Each value is an opaque string, so nothing checks it for emptiness or uniqueness, and two
 * fields may hold the same code.
 */
package bps.module.hra_ber.model;

import bps.core.model.DBEntity;

import javax.persistence.Entity;

@Entity
public class EPDCodes extends DBEntity {

    /**
     * Each field name is a Folder field name plus a Code suffix. For example, titleCode pairs with
     * Folder.title, and functionCode pairs with Folder.function, whose column is named func.
     * Matching names are the only link the code shows between the two classes.
     */
    private String titleCode;
    private String firstNameCode;
    private String lastNameCode;
    private String genderCode;
    private String birthdayCode;
    private String streetCode;
    private String numberCode;
    /**
     * zipCode follows the same suffix pattern and pairs with Folder.zip by name.
     */
    private String zipCode;
    private String placeCode;
    private String personalNumberCode;
    private String entryDateCode;
    private String functionCode;

    public String getTitleCode() {
        return titleCode;
    }

    public String getFirstNameCode() {
        return firstNameCode;
    }

    public String getLastNameCode() {
        return lastNameCode;
    }

    public String getGenderCode() {
        return genderCode;
    }

    public String getBirthdayCode() {
        return birthdayCode;
    }

    public String getStreetCode() {
        return streetCode;
    }

    public String getNumberCode() {
        return numberCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getPlaceCode() {
        return placeCode;
    }

    public String getPersonalNumberCode() {
        return personalNumberCode;
    }

    public String getEntryDateCode() {
        return entryDateCode;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public void setTitleCode(String titleCode) {
        this.titleCode = titleCode;
    }

    public void setFirstNameCode(String firstNameCode) {
        this.firstNameCode = firstNameCode;
    }

    public void setLastNameCode(String lastNameCode) {
        this.lastNameCode = lastNameCode;
    }

    public void setGenderCode(String genderCode) {
        this.genderCode = genderCode;
    }

    public void setBirthdayCode(String birthdayCode) {
        this.birthdayCode = birthdayCode;
    }

    public void setStreetCode(String streetCode) {
        this.streetCode = streetCode;
    }

    public void setNumberCode(String numberCode) {
        this.numberCode = numberCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setPlaceCode(String placeCode) {
        this.placeCode = placeCode;
    }

    public void setPersonalNumberCode(String personalNumberCode) {
        this.personalNumberCode = personalNumberCode;
    }

    public void setEntryDateCode(String entryDateCode) {
        this.entryDateCode = entryDateCode;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }
}
