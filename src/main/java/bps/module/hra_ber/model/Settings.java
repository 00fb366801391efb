/*
 * Plain holder, not a JPA entity, for an email string, two notify text strings, two InfogroupField
 * references from the epd module and one EPDCodes entity. It has only getters and setters, so
 * every field is null until set, and nothing validates the email or the texts.
 */
package bps.module.hra_ber.model;

import bps.module.epd.model.InfogroupField;

public class Settings {

    private String topbauEmail;
    private String topbauNotifyText;
    private String inventoryConfirmationNotifyText;
    /**
     * The onboarding and offboarding InfogroupField values are separate fields, so either can be
     * set or left null on its own.
     */
    private InfogroupField onboardingDocumentInfogroupField;
    private InfogroupField offboardingDocumentInfogroupField;
    /**
     * Holds the EPDCodes entity by reference. Because Settings carries no entity mapping, this
     * link is not persisted through this class, and the referenced codes are stored as their own
     * entity.
     */
    private EPDCodes epdCodes;

    public String getTopbauEmail() {
        return topbauEmail;
    }

    public String getTopbauNotifyText() {
        return topbauNotifyText;
    }

    public String getInventoryConfirmationNotifyText() {
        return inventoryConfirmationNotifyText;
    }

    public InfogroupField getOnboardingDocumentInfogroupField() {
        return onboardingDocumentInfogroupField;
    }

    public InfogroupField getOffboardingDocumentInfogroupField() {
        return offboardingDocumentInfogroupField;
    }

    public EPDCodes getEpdCodes() {
        return epdCodes;
    }

    public void setTopbauEmail(String topbauEmail) {
        this.topbauEmail = topbauEmail;
    }

    public void setTopbauNotifyText(String topbauNotifyText) {
        this.topbauNotifyText = topbauNotifyText;
    }

    public void setInventoryConfirmationNotifyText(String inventoryConfirmationNotifyText) {
        this.inventoryConfirmationNotifyText = inventoryConfirmationNotifyText;
    }

    public void setOnboardingDocumentInfogroupField(InfogroupField onboardingDocumentInfogroupField) {
        this.onboardingDocumentInfogroupField = onboardingDocumentInfogroupField;
    }

    public void setOffboardingDocumentInfogroupField(InfogroupField offboardingDocumentInfogroupField) {
        this.offboardingDocumentInfogroupField = offboardingDocumentInfogroupField;
    }

    public void setEpdCodes(EPDCodes epdCodes) {
        this.epdCodes = epdCodes;
    }
}
