/*
 * Drives onboarding folders end to end as admin, manager and support. A per-class lifecycle lets
 * the non-static masterData method run once and keep the master data it saves in fields: a
 * company, job profile, seniority, two categories, a Word letter with placeholders, a laptop
 * inventory item and a checklist that ties them together. Each test builds its own folder with a
 * distinct last name, posting step 1 to get an id from the response and then step 2 to start the
 * workflow. Helpers reload the folder with its associations and pick the newest action of a type,
 * so workflow steps can be confirmed in order. Mail assertions read the outbox directory
 * configured in the base class.
 */
package bps.module.hra_ber.folders;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.admin.repository.SettingsRepository;
import bps.module.hra_ber.WebTestBase;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.WorkflowAction;
import bps.module.hra_ber.model.master.Category;
import bps.module.hra_ber.model.master.CategoryAllocations;
import bps.module.hra_ber.model.master.Checklist;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.Company;
import bps.module.hra_ber.model.master.Document;
import bps.module.hra_ber.model.master.DocumentType;
import bps.module.hra_ber.model.master.FolderType;
import bps.module.hra_ber.model.master.Inventory;
import bps.module.hra_ber.model.master.JobProfile;
import bps.module.hra_ber.model.master.Language;
import bps.module.hra_ber.model.master.Seniority;
import bps.module.hra_ber.service.master.ChecklistService;
import bps.module.hra_ber.service.master.DocumentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.docx4j.TextUtils;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/** Open folders, the two creation steps of an onboarding folder, its overview, dialogs, hints and documents. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class OnboardingFoldersTest extends WebTestBase {

    /**
     * Base path of the open folders controller; step, dialog and action URLs are built below it.
     */
    private static final String URL = "/hra_ber/open_folders";
    /**
     * Captures the digits after "open_folders/" in a response body; newFolder reads the first
     * match as the new folder's id.
     */
    private static final Pattern FOLDER_ID = Pattern.compile("open_folders/(\\d+)/");

    /**
     * Saves the letter in masterData; it is called with null as its second argument.
     */
    @Autowired
    private DocumentService documentService;
    /**
     * Saves the checklist in masterData, likewise with null as the second argument.
     */
    @Autowired
    private ChecklistService checklistService;
    /**
     * Stores the mail template text read when the inventory confirmation is sent.
     */
    @Autowired
    private SettingsRepository settingsRepository;

    /**
     * Filled once by masterData and read by every test, mostly for their ids.
     */
    private Company company;
    private JobProfile jobProfile;
    private Seniority seniority;
    private Document letter;
    private Inventory laptop;
    private Language english;

    /**
     * Returns a mutable map holding only the EN key, which is the shape the entities' setTitles
     * takes here.
     */
    private static Map<String, String> en(String title) {
        final Map<String, String> titles = new HashMap<>();
        titles.put("EN", title);
        return titles;
    }

    /** A Word file whose text is the placeholders of a folder. */
    static byte[] docx(String text) throws Exception {
        // A new package with one paragraph; the brace placeholders in that text are what folder
        // generation replaces, as the preview test shows.
        final WordprocessingMLPackage word = WordprocessingMLPackage.createPackage();
        word.getMainDocumentPart().addParagraphOfText(text);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        word.save(out);
        return out.toByteArray();
    }

    @BeforeAll
    void masterData() throws Exception {
        company = new Company();
        company.setTitles(en("Bernese Riverworks AG"));
        jobProfile = new JobProfile();
        jobProfile.setTitles(en("Bridge Engineer"));
        seniority = new Seniority();
        seniority.setTitles(en("Senior Level Q"));
        final Category documents = new Category();
        documents.setTitles(en("Onboarding papers Q"));
        documents.setAllocation(CategoryAllocations.DOCUMENTS);
        final Category devices = new Category();
        devices.setTitles(en("Devices Q"));
        devices.setAllocation(CategoryAllocations.INVENTORY);
        // Saved first so that they have ids before the letter, laptop and checklist refer to them.
        Stream.of(company, jobProfile, seniority, documents, devices).forEach(commonRepository::save);

        final BPSFile file = new BPSFile();
        file.setName("letter.docx");
        file.setMimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        final BPSFileContent content = new BPSFileContent();
        content.setBytes(docx("Dear {FirstName} {LastName}, welcome at {Company} on {EntryDate}."));
        file.setContent(content);
        // The size is taken from the stored bytes, so it always matches the content.
        file.setSize(content.getBytes().length);
        letter = new Document();
        letter.setTitles(en("Welcome letter Q"));
        letter.setCategory(documents);
        letter.setType(DocumentType.DYNAMIC);
        // The letter is offered only for onboarding and only in entry and pre-entry folders.
        letter.setChecklistTypes(Set.of(ChecklistType.ONBOARDING));
        letter.setFolderTypes(Set.of(FolderType.ENTRY, FolderType.PRE_ENTRY));
        // The English file sits under key "en", which is the value step2 posts as the document's
        // language.
        letter.getFiles().put("en", file);
        documentService.save(letter, null);

        laptop = new Inventory();
        laptop.setTitles(en("Laptop Q"));
        laptop.setCategory(devices);
        laptop.setChecklistTypes(List.of(ChecklistType.ONBOARDING));
        // Ordering with support as recipient is what makes the inventory order step later create a
        // confirmation action assigned to support.
        laptop.setOrder(true);
        laptop.setRecipient(user("support"));
        commonRepository.save(laptop);

        final Checklist checklist = new Checklist();
        checklist.setCode("ONB-Q");
        checklist.setChecklistType(ChecklistType.ONBOARDING);
        // The allocation matches exactly the company, job profile and seniority that step1 posts,
        // so a new folder picks up this checklist's document and inventory checks.
        checklist.setChecklistAllocationsJSON("[{\"company\":{\"id\":" + company.getId() + "},\"jobProfile\":{\"id\":"
                + jobProfile.getId() + "},\"seniority\":{\"id\":" + seniority.getId() + "}}]");
        // The document check fixes English as the letter's language, which edit2 shows
        // preselected.
        checklist.setDocumentChecksJSON("[{\"document\":{\"id\":" + letter.getId() + "},\"lang\":\"en\"}]");
        // The inventory check asks for confirmation by the recipient, matching the checkRecipient
        // that step2 posts.
        checklist.setInventoryChecksJSON("[{\"inventory\":{\"id\":" + laptop.getId() + "},\"checkRecipient\":true}]");
        checklistService.save(checklist, null);

        // Picks the seeded English language and skips deleted rows, since deleted languages stay
        // in the table.
        english = commonRepository.all(Language.class).stream()
                .filter(l -> "en".equals(l.getIso2Code()) && !l.isDeleted()).findFirst().orElseThrow();
        // Mail body for the inventory confirmation; the reassignment test expects it back with the
        // folder's first and last name filled in.
        settingsRepository.setString("HRA_BER_TEXT_TEMPLATE_FOR_INV_CONFIRM_", "Please confirm the inventory of {FirstName} {LastName}.");
    }

    /**
     * Adds the button name as an empty parameter plus the X-Requested-With header; the tests then
     * read the JSON answer (errors, redirect, success) through jsonPath.
     */
    private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String button) {
        return request.param(button, "").header("X-Requested-With", "XMLHttpRequest");
    }

    /** Step 1 of a folder with every field the validator asks for. */
    private MockHttpServletRequestBuilder step1(String lastName) {
        // Birthday, entry, welcome and probation values are all posted in ISO text form; language,
        // company, job profile and seniority are posted as ids.
        return post(URL).with(admin())
                .param("firstName", "Vreni").param("lastName", lastName).param("gender", "FEMALE")
                .param("birthday", "1990-02-03").param("language", english.getId() + "")
                .param("street", "Aarstrasse").param("number", "7").param("zip", "3011").param("place", "Bern")
                .param("company", company.getId() + "").param("jobProfile", jobProfile.getId() + "")
                .param("seniority", seniority.getId() + "")
                .param("personalNumber", "P-42").param("entryDate", "2027-01-04").param("function", "Engineer")
                .param("nameLineManager", "Hans Boss").param("welcomeDate", "2027-01-04").param("welcomeTime", "08:30")
                .param("durationProbation", "3 months").param("probationDate", "2027-03-31").param("probationTime", "10:00");
    }

    /** Step 2 as the form of edit2 posts it: the letter in English and the laptop ordered. */
    private MockHttpServletRequestBuilder step2(long folderId, String lang) {
        // The indexed names bind to the first element of each check list; passing an empty lang is
        // how the test triggers the language error.
        return post(URL).with(admin()).param("id", folderId + "")
                .param("documentChecks[0].document", letter.getId() + "").param("documentChecks[0].checked", "true")
                .param("documentChecks[0].lang", lang)
                .param("inventoryChecks[0].inventory", laptop.getId() + "").param("inventoryChecks[0].checked", "true")
                .param("inventoryChecks[0].checkRecipient", "true");
    }

    private long newFolder(String lastName) throws Exception {
        // Posting with "next" saves step 1, and the body carries a URL with the new id.
        final String body = mvc.perform(json(step1(lastName), "next")).andReturn().getResponse().getContentAsString();
        final Matcher m = FOLDER_ID.matcher(body);
        // The body is used as the assertion's description, so a failed match shows the whole
        // response.
        assertThat(m.find()).as(body).isTrue();
        return Long.parseLong(m.group(1));
    }

    /** A folder whose workflow has started: its pre-entry action is active and assigned to admin. */
    private long startedFolder(String lastName) throws Exception {
        final long id = newFolder(lastName);
        // A single "saveAndCreate" saves step 2 and starts the workflow, and the JSON redirect
        // back to the list confirms it.
        mvc.perform(json(step2(id, "en"), "saveAndCreate")).andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/list"));
        return id;
    }

    private Folder folder(long id) {
        // Reloads the folder with the named associations fetched, so actions with their documents
        // and both check lists can be walked after the call.
        return commonRepository.getStateful(Folder.class, id, "actions.actionDocuments", "documentChecks", "inventoryChecks");
    }

    private WorkflowAction action(long folderId, WorkflowAction.Type type) {
        // Several actions of one type can exist; the one with the latest creation date is used,
        // and the test fails when there is none.
        return folder(folderId).getActions().stream().filter(a -> a.getType() == type)
                .max(Comparator.comparing(WorkflowAction::getCreatedDate)).orElseThrow();
    }

    private void confirm(String step, long folderId, WorkflowAction.Type type, RequestPostProcessor who) throws Exception {
        // Posts the "confirm" button to step/folderId with the id of the newest action of that
        // type, as the given role; only the presence of a JSON redirect is checked.
        mvc.perform(json(post(URL + "/" + step + "/" + folderId), "confirm").with(who)
                .param("id", action(folderId, type).getId() + "")).andExpect(jsonPath("$.redirect").exists());
    }

    @Test
    void stepOneValidatesAndStepTwoStartsTheWorkflow() throws Exception {
        // The step 1 form must offer the line manager field and the "next" button.
        mvc.perform(get(URL + "/add_onboarding").with(admin())).andExpect(status().isOk())
                .andExpect(content().string(containsString("name=\"nameLineManager\"")))
                .andExpect(content().string(containsString("name=\"next\"")));
        // Only firstName is sent with "save1": lastName must be among the error fields, language
        // must carry its message, and firstName itself must have no error.
        mvc.perform(json(post(URL).with(admin()).param("firstName", "Vreni"), "save1"))
                .andExpect(jsonPath("$.errors[*].field", hasItem("lastName")))
                .andExpect(jsonPath("$.errors[?(@.field == 'language')].message").value("Language must not be empty."))
                .andExpect(jsonPath("$.errors[?(@.field == 'firstName')]").isEmpty());

        final long id = newFolder("Kunz");
        final Folder created = folder(id);
        // A folder that has only gone through step 1 is NEW, onboarding, and already has the
        // checklist's letter as its only document check.
        assertThat(created.getStatus()).isEqualTo(Folder.Status.NEW);
        assertThat(created.getProcess()).isEqualTo(ChecklistType.ONBOARDING);
        assertThat(created.getDocumentChecks()).extracting(dc -> dc.getDocument().getId()).containsExactly(letter.getId());
        // While the folder is NEW, the generic edit URL forwards to the process-specific step 1
        // page.
        mvc.perform(get(URL + "/" + id + "/edit").with(admin())).andExpect(forwardedUrl(URL + "/" + id + "/onboarding/edit1"));
        mvc.perform(get(URL + "/" + id + "/onboarding/edit1").with(admin())).andExpect(status().isOk())
                .andExpect(content().string(containsString("value=\"Kunz\"")));
        // Step 2 lists both the letter and the laptop, with English preselected from the
        // checklist.
        mvc.perform(get(URL + "/" + id + "/onboarding/edit2").with(admin())).andExpect(status().isOk())
                .andExpect(content().string(containsString("Welcome letter Q")))
                .andExpect(content().string(containsString("Laptop Q")))
                .andExpect(content().string(containsString("<option value=\"en\" selected>")));
        // The generic view URL likewise forwards to the onboarding view of step 1.
        mvc.perform(get(URL + "/" + id + "/view").with(admin())).andExpect(forwardedUrl(URL + "/" + id + "/onboarding/view1"));
        mvc.perform(get(URL + "/" + id + "/onboarding/view1").with(admin())).andExpect(status().isOk())
                .andExpect(content().string(containsString("Bernese Riverworks AG")));
        mvc.perform(get(URL + "/" + id + "/onboarding/view2").with(admin())).andExpect(status().isOk())
                .andExpect(content().string(containsString("Welcome letter Q")));

        // a document with files needs its language; save2 keeps the checks, back returns to step 1
        mvc.perform(json(step2(id, ""), "save2")).andExpect(jsonPath("$.errors[0].message",
                containsString("select a language")));
        // "back" keeps the posted checks and returns the redirect to step 1.
        mvc.perform(json(step2(id, "en"), "back")).andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/" + id + "/onboarding/edit1"));
        // Saving step 2 with no check parameters at all empties the document checks, because boxes
        // that are not sent count as unchecked.
        mvc.perform(json(post(URL).with(admin()).param("id", id + ""), "save2")).andExpect(jsonPath("$.redirect").exists());
        assertThat(folder(id).getDocumentChecks()).isEmpty();
        // "reset" refills the checks from the checklist and redirects to edit2; one document check
        // and the laptop check are back afterwards.
        mvc.perform(json(post(URL).with(admin()).param("id", id + ""), "reset"))
                .andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/" + id + "/onboarding/edit2"));
        assertThat(folder(id).getDocumentChecks()).hasSize(1);
        assertThat(folder(id).getInventoryChecks()).extracting(ic -> ic.getInventory().getId()).containsExactly(laptop.getId());

        // "create" starts the workflow: the status becomes PROGRESS and PRE_ENTRY is the open
        // action.
        mvc.perform(json(post(URL).with(admin()).param("id", id + ""), "create")).andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/list"));
        final Folder started = folder(id);
        assertThat(started.getStatus()).isEqualTo(Folder.Status.PROGRESS);
        assertThat(started.getOpenActions()).isEqualTo("PRE_ENTRY");
        final long preEntry = action(id, WorkflowAction.Type.PRE_ENTRY).getId();
        // Once the workflow is running, edit redirects to the active pre-entry action instead of
        // the step pages.
        mvc.perform(get(URL + "/" + id + "/edit").with(admin()))
                .andExpect(redirectedUrl(URL + "/pre_entry/" + id + "/" + preEntry));
        // A second "create" on the started folder is refused with the status message.
        mvc.perform(json(post(URL).with(admin()).param("id", id + ""), "create"))
                .andExpect(jsonPath("$.errors[0].message").value("This step is not possible in the current folder status."));
    }

    @Test
    void listFiltersAndShowsOthersOnlyTheFoldersTheyHaveAnActionIn() throws Exception {
        // The folder is started, so its pre-entry action is active and assigned to admin.
        final long id = startedFolder("Zumstein");
        // Each folder row in the list carries this id attribute, so its presence shows whether the
        // folder is listed.
        final String row = "id=\"folder-" + id + "\"";
        // Every filter is paired with a value matching this folder; for example "zumst" finds
        // "Zumstein", so the last name filter matches part of the name regardless of case.
        for (String[] filter : new String[][]{{"folder.lastName", "zumst"}, {"folder.company", company.getId() + ""},
                {"folder.jobProfile", jobProfile.getId() + ""}, {"folder.process", "ONBOARDING"}, {"folder.status", "PROGRESS"},
                {"assignedTo", user("admin").getId() + ""}, {"openAction", "PRE_ENTRY"}}) {
            mvc.perform(get(URL + "/list").param(filter[0], filter[1]).with(admin())).andExpect(status().isOk())
                    .andExpect(content().string(containsString(row)));
        }
        // Each of these values excludes the folder: an unrelated first name, the wrong status,
        // another assignee, and an action that is not open.
        for (String[] filter : new String[][]{{"folder.firstName", "nobody"}, {"folder.status", "NEW"},
                {"assignedTo", user("manager").getId() + ""}, {"openAction", "SCAN"}}) {
            mvc.perform(get(URL + "/list").param(filter[0], filter[1]).with(admin()))
                    .andExpect(content().string(not(containsString(row))));
        }
        mvc.perform(get(URL + "/list?reset").with(admin())).andExpect(redirectedUrl(URL + "/list"));
        // Sorting by the "ct" key together with a filter still lists the folder.
        mvc.perform(get(URL + "/list").param("sort", "ct").param("folder.lastName", "zumst").with(admin())).andExpect(status().isOk())
                .andExpect(content().string(containsString(row)));

        // manager and support see the folder only once an active action of it is theirs
        for (RequestPostProcessor other : List.of(manager(), support())) {
            mvc.perform(get(URL + "/list").with(other)).andExpect(content().string(not(containsString(row))));
            // Both manager and support get 400 with "Access denied." when they open the folder's
            // edit page directly.
            mvc.perform(get(URL + "/" + id + "/edit").with(other)).andExpect(status().isBadRequest())
                    .andExpect(content().string(containsString("Access denied.")));
        }
        final long preEntry = action(id, WorkflowAction.Type.PRE_ENTRY).getId();
        // Reassigning the pre-entry action to the manager makes the folder visible to the manager
        // only; support still does not see it.
        mvc.perform(json(post(URL + "/" + id + "/" + preEntry + "/reassign"), "save").with(admin())
                .param("assignTo", user("manager").getId() + "")).andExpect(jsonPath("$.success").value(true));
        mvc.perform(get(URL + "/list").param("folder.lastName", "zumst").with(manager())).andExpect(content().string(containsString(row)));
        mvc.perform(get(URL + "/list").with(support())).andExpect(content().string(not(containsString(row))));
        // The action URL forwards the manager to the pre-entry page for that action.
        mvc.perform(get(URL + "/" + id + "/" + preEntry).with(manager())).andExpect(forwardedUrl(URL + "/pre_entry/" + id + "/" + preEntry));

        // only an admin deletes
        mvc.perform(post(URL + "/" + id + "/delete").with(manager()));
        assertThat(folder(id).isDeleted()).isFalse();
        // The admin's delete sets the deleted flag rather than removing the row, and the folder
        // then leaves the manager's list.
        mvc.perform(post(URL + "/" + id + "/delete").with(admin())).andExpect(redirectedUrl(URL + "/list"));
        assertThat(folder(id).isDeleted()).isTrue();
        mvc.perform(get(URL + "/list").with(manager())).andExpect(content().string(not(containsString(row))));
    }

    @Test
    void overviewAndUpdateDialogsRecordTheirActions() throws Exception {
        final long id = startedFolder("Gerber");
        final long preEntry = action(id, WorkflowAction.Type.PRE_ENTRY).getId();
        // The overview must show the creation entry, links to the pre-entry action, the personal
        // information dialog and the reassign dialog, and the letter.
        mvc.perform(get(URL + "/" + id + "/view").with(admin())).andExpect(status().isOk())
                .andExpect(content().string(containsString("Create folder")))
                .andExpect(content().string(containsString("href=\"" + URL + "/" + id + "/" + preEntry + "\"")))
                .andExpect(content().string(containsString(URL + "/" + id + "/update_pi")))
                .andExpect(content().string(containsString(URL + "/" + id + "/" + preEntry + "/reassign")))
                .andExpect(content().string(containsString("Welcome letter Q")));

        // each dialog posts its own fields; the first one is refused empty, then changed
        final String[][][] dialogs = {
                {{"update_pi", "UPDATE_PI"}, {"firstName", "Verena"}, {"lastName", "Gerber"}, {"gender", "FEMALE"},
                        {"birthday", "1990-02-03"}, {"language", english.getId() + ""}, {"street", "Aarstrasse"},
                        {"number", "7"}, {"zip", "3011"}, {"place", "Bern"}},
                {{"update_ei", "UPDATE_EI"}, {"function", "Chief Engineer"}, {"personalNumber", "P-42"},
                        {"entryDate", "2027-01-04"}, {"nameLineManager", "Hans Boss"}},
                {{"update_wi", "UPDATE_WI"}, {"welcomeTime", "09:15"}, {"welcomeDate", "2027-01-04"}},
                {{"update_mi", "UPDATE_MI"}, {"durationProbation", "6 months"}, {"probationDate", "2027-03-31"},
                        {"probationTime", "10:00"}}};
        // Each dialog entry holds the URL segment with its expected action type name, then the
        // field that is first sent empty, then the fixed fields.
        for (String[][] d : dialogs) {
            final String dialog = URL + "/" + id + "/" + d[0][0];
            // The dialog page must post back to its own URL and contain the tested field.
            mvc.perform(get(dialog).with(admin())).andExpect(status().isOk())
                    .andExpect(content().string(containsString("action=\"" + dialog + "\"")))
                    .andExpect(content().string(containsString("name=\"" + d[1][0] + "\"")));
            // Two saves per dialog: an empty value must be reported on that field, and the real
            // value must succeed; for update_wi this is welcomeTime "" and then "09:15".
            for (String first : new String[]{"", d[1][1]}) {
                final MockHttpServletRequestBuilder save = json(post(dialog), "save").with(admin()).param(d[1][0], first);
                for (int i = 2; i < d.length; i++) save.param(d[i][0], d[i][1]);
                mvc.perform(save).andExpect(first.isEmpty() ? jsonPath("$.errors[0].field").value(d[1][0])
                        : jsonPath("$.success").value(true));
            }
            // A successful save records an action whose type name matches the dialog, for example
            // UPDATE_WI.
            assertThat(folder(id).getActions()).extracting(a -> a.getType().name()).contains(d[0][1]);
        }
        // One changed value from each dialog is read back from the stored folder.
        final Folder updated = folder(id);
        assertThat(updated.getFirstName()).isEqualTo("Verena");
        assertThat(updated.getFunction()).isEqualTo("Chief Engineer");
        assertThat(updated.getWelcomeTime()).hasToString("09:15");
        assertThat(updated.getDurationProbation()).isEqualTo("6 months");
        mvc.perform(get(URL + "/" + id + "/view").with(admin()))
                .andExpect(content().string(containsString("Update probation information")))
                .andExpect(content().string(containsString("Verena")));
        // Support is refused the personal information dialog with 403.
        mvc.perform(get(URL + "/" + id + "/update_pi").with(support())).andExpect(status().isForbidden());
    }

    /**
     * Reads every file in the outbox and keeps those starting with a To header for the address; a
     * missing directory yields an empty list, so counts taken before any mail start at zero.
     */
    private List<String> outbox(String to) throws IOException {
        final Path dir = Paths.get("target/test-outbox");
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(f -> {
                try {
                    return Files.readString(f);
                } catch (IOException e) {
                    // Files.list takes no checked-exception lambda, so read failures are rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }).filter(m -> m.startsWith("To: " + to + "\n")).collect(Collectors.toList());
        }
    }

    @Test
    void reassignedInventoryConfirmationMailsItsNewAssignee() throws Exception {
        final long id = startedFolder("Schaller");
        // Pre-entry and scan are confirmed in workflow order so that the inventory order becomes
        // the active action.
        confirm("pre_entry", id, WorkflowAction.Type.PRE_ENTRY, admin());
        confirm("scan", id, WorkflowAction.Type.SCAN, admin());
        // Counts are taken before the order step, because earlier tests may already have written
        // mail to the same addresses.
        final int toSupport = outbox("support@example.com").size();
        final int toManager = outbox("manager@example.com").size();
        // Confirming the order creates a confirmation action for the laptop's recipient, support,
        // and mails support once with the template filled in.
        confirm("inventory_order", id, WorkflowAction.Type.INVENTORY_ORDER, admin());
        final WorkflowAction confirmation = folder(id).getActions().stream()
                .filter(a -> a.getType() == WorkflowAction.Type.INVENTORY_CONFIRMATION && "support".equals(a.getAssignedTo().getLogin()))
                .findFirst().orElseThrow();
        assertThat(outbox("support@example.com")).hasSize(toSupport + 1)
                .anyMatch(m -> m.contains("Please confirm the inventory of Vreni Schaller."));

        final String dialog = URL + "/" + id + "/" + confirmation.getId() + "/reassign";
        // As the assignee, support may open the reassign dialog of its own confirmation.
        mvc.perform(get(dialog).with(support())).andExpect(status().isOk())
                .andExpect(content().string(containsString("name=\"assignTo\"")));
        // After the handover, the action belongs to the manager, the folder's assignee text names
        // the manager, and the manager gets exactly one mail with the same text.
        mvc.perform(json(post(dialog), "save").with(support()).param("assignTo", user("manager").getId() + ""))
                .andExpect(jsonPath("$.success").value(true));
        assertThat(commonRepository.get(WorkflowAction.class, confirmation.getId()).getAssignedTo().getLogin()).isEqualTo("manager");
        assertThat(folder(id).getAssignedTo()).contains("Manager Max");
        final List<String> mails = outbox("manager@example.com");
        assertThat(mails).hasSize(toManager + 1);
        assertThat(mails).anyMatch(m -> m.contains("Please confirm the inventory of Vreni Schaller."));
        // Having given the action away, support now gets "Access denied." for the same dialog.
        mvc.perform(get(dialog).with(support())).andExpect(content().string(containsString("Access denied.")));
    }

    @Test
    void hintsFindByPartOfTheName() throws Exception {
        // Each entry is a hint type, a search term and a label the answer must contain; terms
        // differ in case from the labels, so matching ignores case and accepts part of a word.
        for (String[] hint : new String[][]{{"companies", "riverwork", "Bernese Riverworks AG"},
                {"job_profiles", "BRIDGE", "Bridge Engineer"}, {"seniorities", "level q", "Senior Level Q"},
                {"categories", "papers", "Onboarding papers Q"}, {"actions", "inventory c", "Inventory confirmation"}}) {
            mvc.perform(get("/hra_ber/hint/" + hint[0] + ".json").param("term", hint[1]).with(support()))
                    .andExpect(status().isOk()).andExpect(jsonPath("$[*].label", hasItem(hint[2])));
        }
        final String manager = user("manager").getId() + "";
        // The manager is found by parts of the display name in either order and by part of the
        // login.
        for (String term : new String[]{"max man", "manager m", "manag"}) {
            mvc.perform(get("/hra_ber/hint/users.json").param("term", term).param("onlyHRA", "true").with(manager()))
                    .andExpect(jsonPath("$[*].id", hasItem(manager)))
                    .andExpect(jsonPath("$[*].label", hasItem("Manager Max")));
        }
        // A user found by the same term without onlyHRA is absent once onlyHRA is set.
        mvc.perform(get("/hra_ber/hint/users.json").param("term", "anna").param("onlyHRA", "true").with(admin()))
                .andExpect(jsonPath("$").isEmpty());
        mvc.perform(get("/hra_ber/hint/users.json").param("term", "anna").with(admin()))
                .andExpect(jsonPath("$[*].label", hasItem("Muster Anna")));
    }

    private static String text(byte[] docx) throws Exception {
        // Loads the Word bytes and returns the plain text of the main document part, which the
        // assertions compare.
        return TextUtils.getText(WordprocessingMLPackage.load(new ByteArrayInputStream(docx)).getMainDocumentPart().getJaxbElement());
    }

    @Test
    void generatedWordDocumentsHoldTheFolderAndTheZipsTheChecklistPdf() throws Exception {
        final long id = startedFolder("Aebischer");
        // The template download returns the stored file with its placeholders left unfilled.
        final String template = letter.getFiles().get("en").getGuid();
        assertThat(text(download(URL + "/" + id + "/template_document/" + template))).contains("{FirstName}");

        final long create = action(id, WorkflowAction.Type.CREATE).getId();
        // The preview zip for the create action holds the filled letter named after its title and
        // the checklist PDF.
        final Map<String, byte[]> preview = unzip(download(URL + "/" + id + "/" + create + "/document/download_preview_documents"));
        assertThat(preview).containsOnlyKeys("Welcome letter Q.docx", "Onboarding_checklist.pdf");
        // Every placeholder is replaced by the folder's values, and the entry date is written as
        // day.month.year.
        assertThat(text(preview.get("Welcome letter Q.docx")))
                .isEqualTo("Dear Vreni Aebischer, welcome at Bernese Riverworks AG on 04.01.2027.");
        // A PDF file starts with the five bytes "%PDF-", so this checks the type without parsing
        // the file.
        assertThat(new String(preview.get("Onboarding_checklist.pdf"), 0, 5)).isEqualTo("%PDF-");

        // confirming the pre-entry step generates its documents
        confirm("pre_entry", id, WorkflowAction.Type.PRE_ENTRY, admin());
        // Takes the file generated for the first document of the pre-entry action.
        final String generated = action(id, WorkflowAction.Type.PRE_ENTRY).getActionDocuments().get(0).getGeneratedDocument().getGuid();
        assertThat(text(download(URL + "/" + id + "/document/" + generated))).contains("Dear Vreni Aebischer", "Bernese Riverworks AG");
        final long preEntry = action(id, WorkflowAction.Type.PRE_ENTRY).getId();
        // The pre-entry action's zip holds only its letter, while the create action's zip holds
        // only the checklist PDF.
        assertThat(unzip(download(URL + "/" + id + "/" + preEntry + "/document/download_generated_documents")))
                .containsOnlyKeys("Welcome letter Q.docx");
        final Map<String, byte[]> entry = unzip(download(URL + "/" + id + "/" + create + "/document/download_generated_documents"));
        assertThat(entry).containsOnlyKeys("Onboarding_checklist.pdf");
        assertThat(new String(entry.get("Onboarding_checklist.pdf"), 0, 5)).isEqualTo("%PDF-");
        // Support is refused generated documents with 403.
        mvc.perform(get(URL + "/" + id + "/document/" + generated).with(support())).andExpect(status().isForbidden());
    }
}
