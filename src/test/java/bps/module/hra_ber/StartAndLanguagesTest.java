/*
 * Checks that the module starts once with its language list, that the home menu depends on the
 * caller's role, and that the language master list filters, adds and deletes. Requests go through
 * the MockMvc and role helpers of the base class, and stored state is read back through the shared
 * repository. The in-memory database is kept open for the whole run, so rows written by one test
 * stay for the next. For that reason the assertions compare against counts or codes read at the
 * time rather than fixed totals.
 */
package bps.module.hra_ber;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import bps.core.module.Module;
import bps.module.hra_ber.model.master.Language;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class StartAndLanguagesTest extends WebTestBase {

    /**
     * Every Module bean in the context; the first test expects exactly one, with id hra_ber.
     */
    @Autowired
    private List<Module> modules;

    /**
     * Returns the iso2 codes of languages not flagged deleted; deleted rows stay in the table, so
     * this list can be shorter than all(Language.class).
     */
    private List<String> codes() {
        return commonRepository.all(Language.class).stream().filter(l -> !l.isDeleted())
                .map(Language::getIso2Code).collect(Collectors.toList());
    }

    @Test
    void startRegistersTheModuleAndCreatesTheTenLanguagesOnce() {
        assertThat(modules).extracting(Module::getId).containsExactly("hra_ber");
        assertThat(codes()).contains("de", "fr", "it", "en", "es", "pt", "sr", "hr", "mk", "sq");
        // Counts all rows, deleted ones included, then runs onStart a second time; an unchanged
        // size shows that start-up seeding skips languages already present instead of inserting
        // them again.
        final int before = commonRepository.all(Language.class).size();
        modules.get(0).onStart();
        assertThat(commonRepository.all(Language.class)).hasSize(before);
    }

    @Test
    void menuFollowsTheRole() throws Exception {
        // The admin's home page must carry both master data entries (settings, checklist) as well
        // as open folders and archive.
        mvc.perform(get("/").with(admin())).andExpect(status().isOk())
                .andExpect(content().string(containsString("menu-hra_ber.md.settings")))
                .andExpect(content().string(containsString("menu-hra_ber.md.checklist")))
                .andExpect(content().string(containsString("menu-hra_ber.open_folders")))
                .andExpect(content().string(containsString("menu-hra_ber.archive")));
        // Manager and support both see open folders, but no archive and no entry whose key starts
        // with hra_ber.md.
        for (var role : List.of(manager(), support())) {
            mvc.perform(get("/").with(role)).andExpect(status().isOk())
                    .andExpect(content().string(containsString("menu-hra_ber.open_folders")))
                    .andExpect(content().string(not(containsString("menu-hra_ber.archive"))))
                    .andExpect(content().string(not(containsString("menu-hra_ber.md."))));
        }
    }

    @Test
    void languagesAreFilteredAddedOnceAndDeleted() throws Exception {
        // The filter "e" matches by part of the code: "de" contains it and is listed, while "fr"
        // does not and is hidden.
        mvc.perform(get("/hra_ber/master/language/list").param("iso2Code", "e").with(admin()))
                .andExpect(status().isOk())
                .andExpect(content().string(containsString("<td>de</td>")))
                .andExpect(content().string(not(containsString("<td>fr</td>"))));
        // The reset parameter answers with a redirect instead of a page.
        mvc.perform(get("/hra_ber/master/language/list?reset").with(admin())).andExpect(status().is3xxRedirection());

        // Posts the new code "nl" together with the existing "de"; afterwards "de" still occurs
        // once and "nl" is present, so codes that already exist are skipped.
        mvc.perform(post("/hra_ber/master/language/add").param("save", "")
                .param("codes[]", "nl", "de").with(admin())).andExpect(status().is3xxRedirection());
        assertThat(codes().stream().filter("de"::equals)).hasSize(1);
        assertThat(codes()).contains("nl");

        final Language nl = commonRepository.all(Language.class).stream()
                .filter(l -> "nl".equals(l.getIso2Code())).findFirst().orElseThrow();
        // The delete is expected to put a flasherror attribute mentioning Dutch, and the code then
        // leaves the list of non-deleted codes.
        mvc.perform(post("/hra_ber/master/language/" + nl.getId() + "/delete").with(admin()))
                .andExpect(flash().attribute("flasherror", containsString("Dutch")));
        assertThat(codes()).doesNotContain("nl");
    }

    @Test
    void supportIsRefusedMasterData() throws Exception {
        // Master data is refused outright with 403 for the support role.
        mvc.perform(get("/hra_ber/master/language/list").with(support())).andExpect(status().isForbidden());
    }
}
