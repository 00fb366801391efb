/*
 * Keeps the module's settings as key-value entries in SettingsRepository, except the EPD codes,
 * which are an entity row in CommonRepository. save writes the three text keys and both infogroup
 * field ids, then saves the codes; get reads the same keys back, turns stored ids into
 * InfogroupField entities and picks the first EPDCodes row. save calls get to learn which stored
 * codes row to update.
 */
package bps.module.hra_ber.service;

import bps.core.repository.CommonRepository;
import bps.module.admin.repository.SettingsRepository;
import bps.module.epd.model.InfogroupField;
import bps.module.hra_ber.model.EPDCodes;
import bps.module.hra_ber.model.Settings;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SettingsServiceImpl implements SettingsService {

    /**
     * Keys under which save writes and get reads each setting; renaming one leaves values already
     * stored under the old key unread.
     */
    private static final String TOPBAU_EMAIL_KEY                                      = "HRA_BER_EMAIL_TEMPLATE_FOR_TOPBAU";
    private static final String TOPBAU_TEXT_KEY                                       = "HRA_BER_TEXT_TEMPLATE_FOR_TOPBAU";
    private static final String INV_CONFIRM_TEXT_KEY                                  = "HRA_BER_TEXT_TEMPLATE_FOR_INV_CONFIRM_";
    private static final String CHECKLIST_ONBOARDING_DOCUMENT_INFOGROUP_ID_KEY        = "HRA_BER_CHECKLIST_DOCUMENT_INFOGROUP_ID_KEY";
    private static final String CHECKLIST_OFFBOARDING_DOCUMENT_INFOGROUP_ID_KEY       = "CHECKLIST_OFFBOARDING_DOCUMENT_INFOGROUP_ID_KEY";

    @Autowired
    private SettingsRepository settingsRepository;

    @Autowired
    private CommonRepository commonRepository;

    @Override
    public void save(Settings settings) {
        settingsRepository.setString(TOPBAU_EMAIL_KEY, settings.getTopbauEmail());
        settingsRepository.setString(TOPBAU_TEXT_KEY, settings.getTopbauNotifyText());
        settingsRepository.setString(INV_CONFIRM_TEXT_KEY, settings.getInventoryConfirmationNotifyText());
        // A missing field is written as null rather than skipped, so the previously stored id is
        // not kept just because the field was left empty.
        if (settings.getOnboardingDocumentInfogroupField() == null) {
            settingsRepository.setLong(CHECKLIST_ONBOARDING_DOCUMENT_INFOGROUP_ID_KEY, null);
        } else {
            settingsRepository.setLong(CHECKLIST_ONBOARDING_DOCUMENT_INFOGROUP_ID_KEY, settings.getOnboardingDocumentInfogroupField().getId());
        }
        if (settings.getOffboardingDocumentInfogroupField() == null) {
            settingsRepository.setLong(CHECKLIST_OFFBOARDING_DOCUMENT_INFOGROUP_ID_KEY, null);
        } else {
            settingsRepository.setLong(CHECKLIST_OFFBOARDING_DOCUMENT_INFOGROUP_ID_KEY, settings.getOffboardingDocumentInfogroupField().getId());
        }
        // With null codes no codes save happens at all, and the stored row stays as it was.
        if (settings.getEpdCodes() != null) {
            // Codes without an id (a form not reloaded since its first save) update the one stored row.
            if (settings.getEpdCodes().getId() == null) settings.getEpdCodes().setId(get().getEpdCodes().getId());
            commonRepository.save(settings.getEpdCodes());
        }
    }

    @Override
    public Settings get() {
        var result = new Settings();
        result.setTopbauEmail(settingsRepository.getString(TOPBAU_EMAIL_KEY));
        result.setTopbauNotifyText(settingsRepository.getString(TOPBAU_TEXT_KEY));
        result.setInventoryConfirmationNotifyText(settingsRepository.getString(INV_CONFIRM_TEXT_KEY));
        // A null id means no field was chosen, and the InfogroupField in the result is then left
        // unset instead of being looked up.
        var id = settingsRepository.getLong(CHECKLIST_ONBOARDING_DOCUMENT_INFOGROUP_ID_KEY);
        if (id != null) {
            result.setOnboardingDocumentInfogroupField(
                    commonRepository.get(InfogroupField.class, id));
        }
        id = settingsRepository.getLong(CHECKLIST_OFFBOARDING_DOCUMENT_INFOGROUP_ID_KEY);
        if (id != null) {
            result.setOffboardingDocumentInfogroupField(
                    commonRepository.get(InfogroupField.class, id));
        }
        // Only the first row is used; with none stored a fresh EPDCodes is set, so the result
        // never carries null codes, which the id lookup in save depends on.
        List<EPDCodes> codes = commonRepository.all(EPDCodes.class);
        if (CollectionUtils.isEmpty(codes)) {
            result.setEpdCodes(new EPDCodes());
        } else {
            result.setEpdCodes(codes.get(0));
        }
        return result;
    }
}
