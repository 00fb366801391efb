/*
 * Saves the HR settings from two pages, the master settings edit and the general settings page,
 * each through an XHR post that answers success true or false. The test checks that saved values
 * show up again on the other page, that saving without an EPDCodes id does not add rows, and that
 * a field which fails to bind stops the save on either page.
 */
package bps.module.hra_ber.master;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import bps.module.hra_ber.WebTestBase;
import bps.module.hra_ber.model.EPDCodes;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Both settings pages keep what was saved, with one EPDCodes row. */
class SettingsTest extends WebTestBase {

    /**
     * Loads a page as admin, fails unless the status is 200, and returns the body.
     */
    private String page(String url) throws Exception {
        return mvc.perform(get(url).with(admin())).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /**
     * The two pages use different button names, save and saveSettings, so the button is a
     * parameter.
     */
    private MockHttpServletRequestBuilder save(String url, String button) {
        return post(url).param(button, "").header("X-Requested-With", "XMLHttpRequest").with(admin());
    }

    @Test
    void settingsAreSavedTwiceIntoOneEpdCodesRowAndShownAgain() throws Exception {
        // Before any save, the page already shows the placeholder help, the TOPBAU section and the
        // onboarding documents label.
        assertThat(page("/hra_ber/master/settings/edit")).contains("{FirstName}", "TOPBAU", "Onboarding documents");
        // Ids of the two infogroup fields, which the select options use as their values.
        final long onboarding = field("DOC_ONBOARDING").getId();
        final long offboarding = field("DOC_OFFBOARDING").getId();
        // The EPDCodes count before saving, but at least 1, since the first save creates a row
        // when none exists. For example, 0 rows before gives 1, and 1 row before also gives 1.
        final int rows = Math.max(1, commonRepository.all(EPDCodes.class).size());
        // The same page saved twice without reloading: the codes come without an id both times.
        for (String firstName : new String[]{"VORNAME", "FIRST_NAME"}) {
            // The EPDCodes id is posted empty both times. The second save, with FIRST_NAME, must
            // update the same row, and the row count below must not grow.
            mvc.perform(save("/hra_ber/master/settings/edit", "save").param("topbauEmail", "topbau@example.com")
                    .param("topbauNotifyText", "New: {FirstName}").param("inventoryConfirmationNotifyText", "Confirmed")
                    .param("onboardingDocumentInfogroupField", onboarding + "")
                    .param("offboardingDocumentInfogroupField", offboarding + "")
                    .param("epdCodes.id", "").param("epdCodes.firstNameCode", firstName).param("epdCodes.zipCode", "ZIP"))
                    .andExpect(jsonPath("$.success").value(true));
        }
        assertThat(commonRepository.all(EPDCodes.class)).hasSize(rows);
        // The page shows the second save's values, FIRST_NAME among them, and both infogroup
        // fields selected.
        assertThat(page("/hra_ber/master/settings/edit")).contains("value=\"topbau@example.com\"",
                "New: {FirstName}</textarea>", "Confirmed</textarea>", "<option value=\"" + onboarding + "\" selected>",
                "<option value=\"" + offboarding + "\" selected>", "name=\"epdCodes.firstNameCode\" value=\"FIRST_NAME\"",
                "name=\"epdCodes.zipCode\" value=\"ZIP\"");

        // The other page saves the texts and sends the rest back unchanged.
        final String other = page("/hra_ber/settings");
        // The general page sends the infogroup field as an input holding its id rather than a
        // select, and it shows the EPDCodes values from the first page.
        assertThat(other).contains("name=\"onboardingDocumentInfogroupField\" value=\"" + onboarding + "\"",
                "name=\"epdCodes.firstNameCode\" value=\"FIRST_NAME\"", "TOPBAU");
        // The EPDCodes id is cut from that page's HTML. The (?s) flag lets .* span lines, and
        // because the pattern covers the whole text, replaceAll leaves only the captured digits.
        mvc.perform(save("/hra_ber/settings", "saveSettings").param("topbauEmail", "hr@example.com")
                        .param("topbauNotifyText", "Hello").param("inventoryConfirmationNotifyText", "Done")
                        .param("onboardingDocumentInfogroupField", onboarding + "")
                        .param("offboardingDocumentInfogroupField", offboarding + "")
                        .param("epdCodes.id", other.replaceAll("(?s).*name=\"epdCodes.id\" value=\"(\\d+)\".*", "$1"))
                        .param("epdCodes.firstNameCode", "FIRST_NAME").param("epdCodes.zipCode", "ZIP"))
                .andExpect(jsonPath("$.success").value(true));
        // The texts changed on the general page are what the master page shows now, and the other
        // values are kept.
        assertThat(page("/hra_ber/master/settings/edit")).contains("value=\"hr@example.com\"", "Hello</textarea>",
                "<option value=\"" + onboarding + "\" selected>", "value=\"ZIP\"");
        // Saving with the row's real id still leaves the row count unchanged.
        assertThat(commonRepository.all(EPDCodes.class)).hasSize(rows);

        // A field that does not bind is reported and nothing is saved, on either page.
        mvc.perform(save("/hra_ber/master/settings/edit", "save").param("topbauEmail", "bad@example.com")
                .param("onboardingDocumentInfogroupField", "x")).andExpect(jsonPath("$.success").value(false));
        mvc.perform(save("/hra_ber/settings", "saveSettings").param("topbauEmail", "bad@example.com")
                .param("onboardingDocumentInfogroupField", "x")).andExpect(jsonPath("$.success").value(false));
        // The email address from the last good save is still shown, so the failed posts stored
        // nothing.
        assertThat(page("/hra_ber/master/settings/edit")).contains("value=\"hr@example.com\"");
    }
}
