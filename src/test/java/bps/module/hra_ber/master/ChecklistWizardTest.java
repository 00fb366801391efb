/*
 * Drives the checklist wizard through MockMvc as an admin: add leads to step 1, step 1 and step 2
 * answer XHR posts with JSON holding either field errors or a redirect, and step 2's save button
 * stores the checklist with its allocations, document checks and inventory checks. The first test
 * follows one checklist from creation through list filters, read-only view, edit and delete. The
 * second shows that a row missing one of its parts is still stored, with that part left null. Each
 * test shares one session across its wizard requests, and results are read back through the
 * repository.
 */
package bps.module.hra_ber.master;

import static bps.module.hra_ber.master.InventoryAndDocumentTest.category;
import static bps.module.hra_ber.master.TitledMasterDataTest.unique;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.module.hra_ber.WebTestBase;
import bps.module.hra_ber.model.master.Category;
import bps.module.hra_ber.model.master.CategoryAllocations;
import bps.module.hra_ber.model.master.Checklist;
import bps.module.hra_ber.model.master.ChecklistAllocation;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.Company;
import bps.module.hra_ber.model.master.Document;
import bps.module.hra_ber.model.master.DocumentCheck;
import bps.module.hra_ber.model.master.Inventory;
import bps.module.hra_ber.model.master.InventoryCheck;
import bps.module.hra_ber.model.master.JobProfile;
import bps.module.hra_ber.model.master.Seniority;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** The checklist wizard (step 1, step 2, save), its list, view, edit and delete, and the JSON it posts. */
class ChecklistWizardTest extends WebTestBase {

    /**
     * Every wizard request and page load of a test carries this session, so values posted in step
     * 1 appear when step 2 is rendered, and a view or edit request affects the step pages loaded
     * after it.
     */
    private final MockHttpSession session = new MockHttpSession();
    private Company acme;
    private Company globex;
    private JobProfile developer;
    private Seniority senior;
    private Document contract;
    private Inventory laptop;

    @BeforeEach
    void masterData() {
        // Fresh master data with unique titles for each test, so page text and list filters match
        // only these records. Two companies let one list filter match the checklist while the
        // other does not.
        acme = titled(new Company(), unique("acme"));
        globex = titled(new Company(), unique("globex"));
        developer = titled(new JobProfile(), unique("developer"));
        senior = titled(new Seniority(), unique("senior"));
        // The document and the inventory item get categories with the matching allocation and the
        // ONBOARDING type before titled is called, so whatever titled does already sees those
        // fields; step 2 of an ONBOARDING checklist then lists both.
        contract = new Document();
        contract.setCategory(category(commonRepository, CategoryAllocations.DOCUMENTS));
        contract.setChecklistTypes(Set.of(ChecklistType.ONBOARDING));
        titled(contract, unique("contract"));
        laptop = new Inventory();
        laptop.setCategory(category(commonRepository, CategoryAllocations.INVENTORY));
        laptop.setChecklistTypes(List.of(ChecklistType.ONBOARDING));
        titled(laptop, unique("laptop"));
    }

    /**
     * The empty parameter named after the button picks the action, such as next or save. The
     * X-Requested-With header is what the assertions rely on to get JSON with errors or redirect
     * back instead of a page.
     */
    private MockHttpServletRequestBuilder json(String step, String button) {
        return post("/hra_ber/master/checklist/" + step).param(button, "").session(session)
                .header("X-Requested-With", "XMLHttpRequest").with(admin());
    }

    /**
     * Loads a page in the test's session, fails unless the status is 200, and returns the body for
     * text checks.
     */
    private String page(String url) throws Exception {
        return mvc.perform(get(url).session(session).with(admin())).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
    }

    /**
     * Finds the checklist with this code whose deleted flag is false, then reloads it by id with
     * its three collections named so the assertions can read them. It returns null when no such
     * checklist exists, which is how the delete at the end is confirmed.
     */
    private Checklist stored(String code) {
        final Checklist found = commonRepository.find(Checklist.class, new Filter().where(
                Condition.equal("code", code), Condition.equal("deleted", false)));
        return found == null ? null : commonRepository.getStateful(Checklist.class, found.getId(),
                "checklistAllocations", "documentChecks", "inventoryChecks");
    }

    @Test
    void wizardSavesAChecklistThatOpensAgainEditsAndDeletes() throws Exception {
        // Add only redirects, so the form is then loaded from step 1 itself.
        final String code = unique("CL");
        mvc.perform(get("/hra_ber/master/checklist/add").session(session).with(admin()))
                .andExpect(redirectedUrl("/hra_ber/master/checklist/step1"));
        // A new checklist starts with an empty code, and the companies offered include the one
        // created for this test.
        assertThat(page("/hra_ber/master/checklist/step1")).contains("name=\"code\" value=\"\"", acme.getTitle());
        // An empty code fails validation, and the first error names the code field and gives the
        // message shown to the user.
        mvc.perform(json("step1", "next").param("code", "").param("checklistAllocationsJSON", "[]"))
                .andExpect(jsonPath("$.errors[0].field").value("code"))
                .andExpect(jsonPath("$.errors[0].message").value("Code must not be empty."));
        // The NONE type is rejected on both steps, so step 2 checks step 1's fields again rather
        // than trusting the session.
        for (String step : new String[]{"step1", "step2"}) {
            mvc.perform(json(step, "next").param("code", "X").param("checklistType", "NONE"))
                    .andExpect(jsonPath("$.errors[0].field").value("checklistType"));
        }

        // Two allocation rows: one with company and job profile, one with only a seniority. These
        // ids are quoted strings, while the second test sends bare numbers, and both forms are
        // accepted.
        final String allocations = "[{\"company\":{\"id\":\"" + acme.getId() + "\"},\"jobProfile\":{\"id\":\"" + developer.getId()
                + "\"}},{\"seniority\":{\"id\":\"" + senior.getId() + "\"}}]";
        // An empty id means a new checklist. A valid next answers with the step 2 path, without a
        // leading slash.
        mvc.perform(json("step1", "next").param("id", "").param("code", code).param("checklistType", "ONBOARDING")
                .param("checklistAllocationsJSON", allocations))
                .andExpect(jsonPath("$.redirect").value("hra_ber/master/checklist/step2"));
        // Step 2 shows the code posted in step 1 and lists the ONBOARDING document and inventory
        // item by their data-id.
        assertThat(page("/hra_ber/master/checklist/step2")).contains("name=\"code\" value=\"" + code + "\"",
                "data-id=\"" + contract.getId() + "\"", "data-id=\"" + laptop.getId() + "\"");
        // Save posts every field again, including the allocations: one document check in German
        // and one inventory check with the recipient flag set. On success it redirects to the
        // list.
        mvc.perform(json("step2", "save").param("id", "").param("code", code).param("checklistType", "ONBOARDING")
                .param("checklistAllocationsJSON", allocations)
                .param("documentChecksJSON", "[{\"document\":{\"id\":\"" + contract.getId() + "\"},\"lang\":\"de\"}]")
                .param("inventoryChecksJSON", "[{\"inventory\":{\"id\":\"" + laptop.getId() + "\"},\"checkRecipient\":true}]"))
                .andExpect(jsonPath("$.redirect").value("hra_ber/master/checklist/list"));

        // The id is read from the stored record so the view, edit and delete URLs can use it.
        final long id = stored(code).getId();
        // Filtering by code, type and the first company shows the row. The allocation summary
        // joins company, job profile and seniority with " / ", and the seniority slot is empty in
        // this row.
        assertThat(page("/hra_ber/master/checklist/list?code=" + code + "&checklistType=ONBOARDING&company=" + acme.getId()))
                .contains("<td>" + code + "</td>", acme.getTitle() + " / " + developer.getTitle() + " / ");
        // The same code filtered by the other company shows no row, so the company filter looks at
        // the allocations.
        assertThat(page("/hra_ber/master/checklist/list?code=" + code + "&company=" + globex.getId())).doesNotContain("<td>" + code);

        // View does not render itself; it redirects into the wizard's step 1.
        mvc.perform(get("/hra_ber/master/checklist/" + id + "/view").session(session).with(admin()))
                .andExpect(redirectedUrl("/hra_ber/master/checklist/step1"));
        // In view mode the inputs are disabled, and each allocation row has one cell for company,
        // job profile and seniority, left empty where the row has no value.
        assertThat(page("/hra_ber/master/checklist/step1")).contains("disabled", "<td>" + acme.getTitle() + "</td><td>"
                + developer.getTitle() + "</td><td></td>", "<td></td><td></td><td>" + senior.getTitle() + "</td>");
        // Whitespace is collapsed so the expected markup matches however the template breaks its
        // lines; both checks show as checked and disabled, with German selected and the recipient
        // flag set.
        assertThat(page("/hra_ber/master/checklist/step2").replaceAll("\\s+", " "))
                .contains("class=\"checked\" checked disabled> " + contract.getTitle(), "<option value=\"de\" selected>",
                        "class=\"checked\" checked disabled> " + laptop.getTitle(), "class=\"recipient\" checked disabled>");

        // Editing keeps the id through both steps: the one checklist gets the new allocations and checks.
        mvc.perform(get("/hra_ber/master/checklist/" + id + "/edit").session(session).with(admin()));
        // Edit keeps the id in the hidden field and preselects the stored job profile.
        assertThat(page("/hra_ber/master/checklist/step1")).contains("name=\"id\" value=\"" + id + "\"",
                "<option value=\"" + developer.getId() + "\" selected>");
        // The new allocations are a single row with only the other company.
        final String changed = "[{\"company\":{\"id\":\"" + globex.getId() + "\"}}]";
        mvc.perform(json("step1", "next").param("id", id + "").param("code", code).param("checklistType", "ONBOARDING")
                .param("checklistAllocationsJSON", changed)).andExpect(jsonPath("$.redirect").exists());
        // No document checks and a recipient flag of false are posted, to show that save replaces
        // the old rows instead of merging with them.
        mvc.perform(json("step2", "save").param("id", id + "").param("code", code).param("checklistType", "ONBOARDING")
                .param("checklistAllocationsJSON", changed).param("documentChecksJSON", "[]")
                .param("inventoryChecksJSON", "[{\"inventory\":{\"id\":\"" + laptop.getId() + "\"},\"checkRecipient\":false}]"))
                .andExpect(jsonPath("$.redirect").exists());
        // Found again by code, the checklist has the same id, exactly the one new allocation, no
        // document checks, and one inventory check whose flag is false.
        final Checklist edited = stored(code);
        assertThat(edited.getId()).isEqualTo(id);
        assertThat(edited.getChecklistAllocations()).extracting(ChecklistAllocation::getCompany).containsExactly(globex);
        assertThat(edited.getDocumentChecks()).isEmpty();
        assertThat(edited.getInventoryChecks()).extracting(InventoryCheck::getCheckRecipient).containsExactly(false);

        // Delete is accepted only as POST; a GET gets 405 and the checklist stays.
        mvc.perform(get("/hra_ber/master/checklist/" + id + "/delete").with(admin())).andExpect(status().isMethodNotAllowed());
        assertThat(stored(code)).isNotNull();
        // This POST carries no wizard session. After it, stored finds nothing for the code.
        mvc.perform(post("/hra_ber/master/checklist/" + id + "/delete").with(admin()))
                .andExpect(redirectedUrl("/hra_ber/master/checklist/list"));
        assertThat(stored(code)).isNull();
    }

    @Test
    void everyAllocationAndCheckStartsFromNothing() throws Exception {
        // Saving straight from step 2, with no id and without going through step 1, still creates
        // a checklist.
        final String code = unique("CL");
        // Each list includes a row with one part missing: a company without a job profile, a
        // document check without a document, and an inventory check without an item.
        mvc.perform(json("step2", "save").param("code", code).param("checklistType", "ONBOARDING")
                .param("checklistAllocationsJSON", "[{\"company\":{\"id\":" + acme.getId() + "},\"jobProfile\":{\"id\":"
                        + developer.getId() + "}},{\"company\":{\"id\":" + globex.getId() + "}}]")
                .param("documentChecksJSON", "[{\"document\":{\"id\":" + contract.getId() + "},\"lang\":\"de\"},{\"lang\":\"en\"}]")
                .param("inventoryChecksJSON", "[{\"inventory\":{\"id\":" + laptop.getId() + "}},{\"checkRecipient\":true}]"))
                .andExpect(jsonPath("$.redirect").exists());
        final Checklist checklist = stored(code);
        // Each half-filled row is stored with its missing part null. For example, the allocation
        // for the second company has no job profile, and the English document check has no
        // document.
        assertThat(checklist.getChecklistAllocations()).filteredOn(a -> globex.equals(a.getCompany()))
                .extracting(ChecklistAllocation::getJobProfile).containsExactly((JobProfile) null);
        assertThat(checklist.getDocumentChecks()).filteredOn(c -> "en".equals(c.getLang()))
                .extracting(DocumentCheck::getDocument).containsExactly((Document) null);
        // Filtering on the recipient flag picks the row sent with only checkRecipient true; the
        // item posted without the flag does not appear in this filter.
        assertThat(checklist.getInventoryChecks()).filteredOn(InventoryCheck::getCheckRecipient)
                .extracting(InventoryCheck::getInventory).containsExactly((Inventory) null);
    }
}
