/*
 * Runs the shared add, list, sort, edit, view and delete flow once for each of four master data
 * types, where the only record fields are titles per language, and checks that a category keeps
 * its allocation and can be filtered by it. The static helpers unique and firstId are also used by
 * the other test classes here, to make titles no other record has and to read a new record's id
 * from a list page.
 */
package bps.module.hra_ber.master;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.matchesPattern;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import bps.module.hra_ber.WebTestBase;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Companies, job profiles, seniorities and categories: one title per language, list, view, delete. */
class TitledMasterDataTest extends WebTestBase {

    /** A title no other test uses. */
    static String unique(String prefix) {
        // Joins the prefix, a dash and the first 8 characters of a random UUID, such as
        // "acme-1a2b3c4d", so repeated runs against the same data do not collide.
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** The id of the first row of a list page, from its view link. */
    static long firstId(String html, String base) {
        // Finds the first view link for this base path in page order and returns its numeric id.
        // If the page has no row, it throws an AssertionError that includes the HTML, which fails
        // the calling test.
        final Matcher m = Pattern.compile("/hra_ber/master/" + base + "/(\\d+)/view").matcher(html);
        if (!m.find()) throw new AssertionError("no row in " + html);
        return Long.parseLong(m.group(1));
    }

    /**
     * Runs the request as admin, fails unless the status is 200, and returns the body.
     */
    String page(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request.with(admin())).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /**
     * Each pair gives the path segment and the label that the flash and error messages begin with.
     */
    @ParameterizedTest
    @CsvSource({"company,Company", "jobprofile,Job profile", "seniority,Seniority", "category,Category"})
    void addListOrderEditViewAndDelete(String base, String label) throws Exception {
        final String url = "/hra_ber/master/" + base;
        final String title = unique(base);
        page(get(url + "/add"));
        // Two records whose titles differ only in the suffix -a or -z, each with a German title,
        // so the list order can be checked both ways.
        for (String t : new String[]{title + "-a", title + "-z"}) {
            mvc.perform(post(url + "/add").param("save", "").param("titles[EN]", t).param("titles[DE]", t + "-de").with(admin()))
                    .andExpect(redirectedUrl(url + "/list"))
                    .andExpect(flash().attribute("flashmessage", label + " " + t + " was created."));
        }

        // The list keeps its filter in this session, so the later sort request, sent without a
        // title, still shows only these two records.
        final MockHttpSession session = new MockHttpSession();
        // The uppercase title still matches, so the title filter ignores case.
        final String list = page(get(url + "/list").param("title", title.toUpperCase()).session(session));
        // The first row is the -a record, since the default order shown next puts -a before -z.
        final long id = firstId(list, base);
        assertThat(list, matchesPattern("(?s).*<td>" + title + "-a</td>.*<td>" + title + "-z</td>.*"));
        // With sort=title the same filtered list shows -z before -a.
        assertThat(page(get(url + "/list?sort=title").session(session)),
                matchesPattern("(?s).*<td>" + title + "-z</td>.*<td>" + title + "-a</td>.*"));
        // Reset only clears the list state and redirects back to the plain list.
        mvc.perform(get(url + "/list?reset").session(session).with(admin())).andExpect(redirectedUrl(url + "/list"));

        // The edit form for the -a record shows its German title.
        assertThat(page(get(url + "/" + id + "/edit")), containsString("value=\"" + title + "-a-de\""));
        // Only the English title is posted, changed to -b. The flash message uses the new title.
        mvc.perform(post(url + "/" + id + "/edit").param("save", "").param("titles[EN]", title + "-b").with(admin()))
                .andExpect(flash().attribute("flashmessage", label + " " + title + "-b was updated."));
        assertThat(page(get(url + "/" + id + "/view")), containsString("<td>" + title + "-b</td>"));

        // Even a successful delete reports under flasherror.
        mvc.perform(post(url + "/" + id + "/delete").with(admin()))
                .andExpect(flash().attribute("flasherror", label + " " + title + "-b was deleted."));
        mvc.perform(get(url + "/list").param("title", title).with(admin()))
                .andExpect(content().string(not(containsString("<td>" + title + "-b"))));
        // A deleted record's view answers 400 with a not-found message that starts with the type's
        // label.
        mvc.perform(get(url + "/" + id + "/view").with(admin())).andExpect(status().isBadRequest())
                .andExpect(content().string(containsString(label + " with id " + id + " was not found.")));
    }

    @Test
    void categoryKeepsItsAllocationAndIsFilteredByIt() throws Exception {
        final String title = unique("category");
        // Only a redirect is expected here; the list and edit page below show that the allocation
        // was stored.
        mvc.perform(post("/hra_ber/master/category/add").param("save", "").param("titles[EN]", title)
                .param("allocation", "INVENTORY").with(admin())).andExpect(status().is3xxRedirection());
        final String list = page(get("/hra_ber/master/category/list").param("title", title).param("allocation", "INVENTORY"));
        // The list shows the allocation by its label, Inventory, and not by the INVENTORY
        // constant.
        assertThat(list, containsString("<td>Inventory</td>"));
        assertThat(page(get("/hra_ber/master/category/" + firstId(list, "category") + "/edit")),
                containsString("<option value=\"INVENTORY\" selected>"));
        // Filtering the same title by the other allocation shows no row.
        mvc.perform(get("/hra_ber/master/category/list").param("title", title).param("allocation", "DOCUMENTS").with(admin()))
                .andExpect(content().string(not(containsString("<td>" + title))));
    }
}
