package bps.module.hra_ber.model.master;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBPermanentEntity;
import bps.core.model.Titled;
import bps.core.util.StringUtils;
import bps.module.admin.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;

import org.springframework.context.i18n.LocaleContextHolder;

@Entity
@Loggable(name = "Inventory")
public class Inventory extends DBPermanentEntity implements Titled
{
    /**
     * getTitle looks keys up with the uppercased language code, so keys must be stored as "EN" or
     * "DE" to be found. The map is fetched eagerly together with the inventory.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name = "lang")
    @Column(name = "title")
    @CollectionTable(name = "hra_ber_InventoryTitles", joinColumns = @JoinColumn(name = "inventoryId"))
    @LoggableField(name = "title")
    private Map<String, String> titles = new HashMap<>();

    @ManyToOne
    @JoinColumn(name = "categoryId")
    @LoggableField(name = "category")
    private Category category;

    @Column(name = "note")
    @LoggableField(name = "note")
    private String note;

    /**
     * Stored by constant name, so renaming a ChecklistType constant no longer matches rows already
     * saved.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Enumerated(EnumType.STRING)
    @CollectionTable(name = "hra_ber_InventoryChecklistTypes", joinColumns = @JoinColumn(name = "inventoryId"))
    @Column(name = "checklistType")
    @LoggableField(name = "checklistTypes")
    private List<ChecklistType> checklistTypes = new ArrayList<>();

    /**
     * The field order is kept in column sendOrder. It is a Boolean, so it can become null through
     * setOrder even though new instances start at false.
     */
    @Column(name = "sendOrder")
    @LoggableField(name = "order")
    private Boolean order = false;

    @ManyToOne
    @JoinColumn(name = "recipientId")
    @LoggableField(name = "recipient")
    private User recipient;

    @Column(name = "recipientEmail")
    @LoggableField(name = "recipientEmail")
    private String recipientEmail;

    @Column(name = "emailMessage", columnDefinition = "TEXT")
    @LoggableField(name = "emailMessage")
    private String emailMessage;

    /**
     * Stored by constant name. New inventories default to BPS_USER.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "sendTo")
    @LoggableField(name = "sendTo")
    private InventorySendType sendTo = InventorySendType.BPS_USER;

    /**
     * Gets title in current locale. If there is no title in current locale, empty string is returned
     * @return Title
     */
    @Override
    public String getTitle() {
        // Uses the current locale. See getTitle(Locale) for the lookup rules.
        return getTitle(null);
    }

    /**
     * Gets title in given locale.
     * If there is no title in given locale, empty string is returned
     * @param locale Locale
     * @return Title
     */
    public String getTitle(Locale locale) {

        if(titles != null)
        {
            // A null argument falls back to the locale held by Spring's LocaleContextHolder for
            // the current thread.
            Locale loc = (locale == null) ? LocaleContextHolder.getLocale() : locale;

            // Only the language part is used, in upper case. For example, locale de_CH gives key
            // "DE", and the region is ignored.
            String title = titles.get(loc.getLanguage().toUpperCase());
            // A missing entry and an empty stored title both come back as "".
            return StringUtils.isEmpty(title) ? "" : title;
        }
        // Reached only after setTitles(null). Unlike a missing entry, this returns null, not "".
        return null;
    }

    /**
     * Gets all inventory titles in each language as map
     * @return Map of pairs (ISO 2-char language code; inventory title)
     */
    public Map<String, String> getTitles() {
        // Returns the live map, so changes made through it alter this inventory's titles.
        return titles;
    }

    /**
     * Gets category of this inventory
     * @return Category
     */
    public Category getCategory() {
        return category;
    }

    /**
     * Gets a string note with additional information about the inventory
     */
    public String getNote() {
        return note;
    }

    public List<ChecklistType> getChecklistTypes() {
        return checklistTypes;
    }

    /**
     * Gets true or false if order is or is not required on the inventory
     * @return Order required
     */
    public Boolean getOrder() {
        return order;
    }

    /**
     * Gets user which should be recipient of the ordered inventory
     * @return Recipient of the ordered inventory
     */
    public User getRecipient() {
        return recipient;
    }

    /**
     * Gets email for ordered inventory
     * @return Recipient's email address
     */
    public String getRecipientEmail() {
        return recipientEmail;
    }

    /**
     * Gets email message for ordered inventory
     * @return Email message
     */
    public String getEmailMessage() {
        return emailMessage;
    }

    /**
     * Gets whether the inventory goes to a BPS user or to an email address
     * @return SendTo BPS_USER or EMAIL
     */
    public InventorySendType getSendTo() {
        return sendTo;
    }

    /**
     * Sets titles of given inventory in each language as map
     * @param titles Map of pairs (ISO 2-char language code; inventory title)
     */
    public void setTitles(Map<String, String> titles) {
        this.titles = titles;
    }

    /**
     * Sets category of this inventory
     * @param category
     */
    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Sets additional information about the inventory
     * @param note
     */
    public void setNote(String note) {
        this.note = note;
    }

    public void setChecklistTypes(List<ChecklistType> checklistTypes) {
        this.checklistTypes = checklistTypes;
    }

    /**
     * Sets order required or not required on the inventory
     * @param order true if order is required, false if not
     */
    public void setOrder(Boolean order) {
        this.order = order;
    }

    /**
     * Sets user which should be a recipient of the ordered inventory
     * @param recipient
     */
    public void setRecipient(User recipient) {
        this.recipient = recipient;
    }

    /**
     * Sets email for ordered inventory
     * @param recipientEmail
     */
    public void setRecipientEmail(String recipientEmail) {
        this.recipientEmail = recipientEmail;
    }

    /**
     * Sets email message for ordered inventory
     * @param emailMessage
     */
    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    /**
     * Sets whether the inventory goes to a BPS user or to an email address
     * @param sendTo SendTo BPS_USER or EMAIL
     */
    public void setSendTo(InventorySendType sendTo) {
        this.sendTo = sendTo;
    }
}
