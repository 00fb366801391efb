/*
 * Drives one onboarding folder through its workflow over HTTP, with the folder and all its master
 * data built directly through the services before each test. The setup saves settings, master
 * data, three documents, two inventory items and a checklist, then the folder and its ticked
 * checks, and starts the entry workflow. Each test then finds the active action of a type with
 * active(), posts its form through step() or upload(), and checks the JSON answer with ok(),
 * refused() or redirect(). Titles, the last name, the checklist code and the mail addresses carry
 * a random key, so rows and outbox mails from other tests do not match the assertions. After each
 * step the folder is loaded again with folder(), because an action a test holds is a snapshot from
 * when it was loaded.
 */
package bps.module.hra_ber.workflow;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.repository.common.Join;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;
import bps.module.epd.model.EmployeeAttribute;
import bps.module.hra_ber.WebTestBase;
import bps.module.hra_ber.model.ActionDocument;
import bps.module.hra_ber.model.ActionInventory;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.Settings;
import bps.module.hra_ber.model.WorkflowAction;
import bps.module.hra_ber.model.WorkflowAction.Type;
import bps.module.hra_ber.model.master.Category;
import bps.module.hra_ber.model.master.CategoryAllocations;
import bps.module.hra_ber.model.master.Checklist;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.Company;
import bps.module.hra_ber.model.master.Document;
import bps.module.hra_ber.model.master.DocumentCheck;
import bps.module.hra_ber.model.master.DocumentType;
import bps.module.hra_ber.model.master.FolderType;
import bps.module.hra_ber.model.master.Inventory;
import bps.module.hra_ber.model.master.InventoryCheck;
import bps.module.hra_ber.model.master.InventorySendType;
import bps.module.hra_ber.model.master.JobProfile;
import bps.module.hra_ber.model.master.Language;
import bps.module.hra_ber.model.master.Seniority;
import bps.module.hra_ber.service.FolderService;
import bps.module.hra_ber.service.SettingsService;
import bps.module.hra_ber.service.WorkflowService;
import bps.module.hra_ber.service.master.CategoryService;
import bps.module.hra_ber.service.master.ChecklistService;
import bps.module.hra_ber.service.master.CompanyService;
import bps.module.hra_ber.service.master.DocumentService;
import bps.module.hra_ber.service.master.InventoryService;
import bps.module.hra_ber.service.master.JobProfileService;
import bps.module.hra_ber.service.master.SeniorityService;

import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.relationships.Namespaces;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * An onboarding folder, set up through the services as the creation wizard does, taken through
 * its workflow steps by the users the steps get assigned to.
 */
class OnboardingStepsTest extends WebTestBase {

    /**
     * Error message that several steps give when a required check box is missing; pre-entry,
     * administration, finalizing and post-entry are all asserted to return it.
     */
    private static final String TICKS = "Please tick all required check boxes.";

    @Autowired private CompanyService companies;
    @Autowired private JobProfileService jobProfiles;
    @Autowired private SeniorityService seniorities;
    @Autowired private CategoryService categories;
    @Autowired private DocumentService documents;
    @Autowired private InventoryService inventories;
    @Autowired private ChecklistService checklists;
    @Autowired private FolderService folders;
    @Autowired private WorkflowService workflow;
    @Autowired private SettingsService settings;

    /**
     * Eight hex characters of a random UUID, for example "3f9a1c07". JUnit builds a new instance
     * for each test by default, so each test gets its own key.
     */
    private final String key = UUID.randomUUID().toString().substring(0, 8);
    private final String lastName = "Neu" + key;
    /**
     * Recipient addresses that the mails() lookups filter on; the key keeps mails sent by other
     * tests out of the counts.
     */
    private final String stockMail = "stock-" + key + "@example.com";
    private final String topbauMail = "topbau-" + key + "@example.com";
    /**
     * A Word template in pre-entry, a static PDF in entry, and a pre-entry document with neither
     * file nor field and no signature, which has to be ticked by hand.
     */
    private Document dynamicDoc, staticDoc, manualDoc;
    /**
     * The test expects byUser to become an inventory-confirmation action for its recipient, while
     * byMail is only mailed to stockMail.
     */
    private Inventory byUser, byMail;
    /**
     * Id of the folder under test; every step URL is built from it.
     */
    private long folderId;

    /**
     * The order of the saves matters: the checklist JSON needs the saved ids of the company, job
     * profile, seniority, documents and inventory, and saveCheckList needs the id of the saved
     * folder. createEntryFolder runs last, as the admin, and after it the test expects a single
     * active pre-entry action assigned to the admin.
     */
    @BeforeEach
    void folderStartedByAdminAfterTheManagerSavedIt() throws Exception {
        final User admin = user("admin");
        final Settings s = settings.get();
        s.setTopbauEmail(topbauMail);
        s.setTopbauNotifyText("Please register {FirstName} {LastName}.");
        s.setInventoryConfirmationNotifyText("Please confirm the inventory of {FirstName} {LastName}.");
        // The generated onboarding checklist PDF is expected to be transferred to the employee
        // under this field code.
        s.setOnboardingDocumentInfogroupField(field("DOC_ONBOARDING"));
        settings.save(s);

        final Company company = new Company();
        company.setTitles(titles("Company"));
        companies.save(company, admin);
        final JobProfile jobProfile = new JobProfile();
        jobProfile.setTitles(titles("Job"));
        jobProfiles.save(jobProfile, admin);
        final Seniority seniority = new Seniority();
        seniority.setTitles(titles("Senior"));
        seniorities.save(seniority, admin);
        final Category docs = new Category();
        docs.setTitles(titles("Documents"));
        // One category for each allocation; each document and inventory item is placed in the
        // category that matches its kind.
        docs.setAllocation(CategoryAllocations.DOCUMENTS);
        categories.save(docs, admin);
        final Category things = new Category();
        things.setTitles(titles("Things"));
        things.setAllocation(CategoryAllocations.INVENTORY);
        categories.save(things, admin);

        dynamicDoc = document(docs, "Welcome", DocumentType.DYNAMIC, FolderType.PRE_ENTRY, "DOC_ONBOARDING",
                file("welcome.docx", "application/octet-stream", docx("Welcome {FirstName} {LastName}")));
        staticDoc = document(docs, "Contract", DocumentType.STATIC, FolderType.ENTRY, "DOC_CONTRACTS",
                file("contract.pdf", "application/octet-stream", "contract".getBytes(StandardCharsets.UTF_8)));
        // Passing null for the field and the file skips those setters in document(), which has
        // already saved the document with a signature; the document is saved again here once the
        // signature is turned off.
        manualDoc = document(docs, "Badge", DocumentType.STATIC, FolderType.PRE_ENTRY, null, null);
        manualDoc.setSignature(false);
        documents.save(manualDoc, admin);

        // inventory() does not save, so the recipient set on the next line is part of the first
        // save.
        byUser = inventory(things, "Laptop", InventorySendType.BPS_USER);
        byUser.setRecipient(user("support"));
        inventories.save(byUser, admin);
        byMail = inventory(things, "Chair", InventorySendType.EMAIL);
        byMail.setRecipientEmail(stockMail);
        byMail.setEmailMessage("Please prepare a chair for {FirstName} {LastName}.");
        inventories.save(byMail, admin);

        final Checklist checklist = new Checklist();
        checklist.setCode("ONB-" + key);
        checklist.setChecklistType(ChecklistType.ONBOARDING);
        // Builds allocation JSON such as
        // [{"company":{"id":5},"jobProfile":{"id":6},"seniority":{"id":7}}]; these are the same
        // three entities that are set on the folder below.
        checklist.setChecklistAllocationsJSON("[{\"company\":{\"id\":" + company.getId() + "},\"jobProfile\":{\"id\":"
                + jobProfile.getId() + "},\"seniority\":{\"id\":" + seniority.getId() + "}}]");
        // One entry per document, all in language "de", for example
        // [{"document":{"id":11},"lang":"de"},...]; the "[" and "]" passed to joining wrap the
        // list into a JSON array.
        checklist.setDocumentChecksJSON(Stream.of(dynamicDoc, staticDoc, manualDoc)
                .map(d -> "{\"document\":{\"id\":" + d.getId() + "},\"lang\":\"de\"}").collect(Collectors.joining(",", "[", "]")));
        // Same pattern for both items, each with checkRecipient true, to match the InventoryCheck
        // built further down.
        checklist.setInventoryChecksJSON(Stream.of(byUser, byMail)
                .map(i -> "{\"inventory\":{\"id\":" + i.getId() + "},\"checkRecipient\":true}").collect(Collectors.joining(",", "[", "]")));
        checklists.save(checklist, admin);

        final Folder folder = new Folder();
        folder.setFirstName("Lena");
        folder.setLastName(lastName);
        folder.setGender(Folder.Gender.FEMALE);
        folder.setCompany(company);
        folder.setJobProfile(jobProfile);
        folder.setSeniority(seniority);
        // Uses the first language that is not deleted and has ISO code "de"; orElseThrow fails the
        // setup if the database has none. This matches the "de" keys used for the checks and the
        // document files.
        folder.setLanguage(commonRepository.all(Language.class).stream()
                .filter(l -> !l.isDeleted() && "de".equals(l.getIso2Code())).findFirst().orElseThrow());
        folder.setProcess(ChecklistType.ONBOARDING);
        folder.setEntryDate(new Date());
        // Saved by the manager; the final two steps are later asserted to be assigned to this
        // login.
        folders.save(folder, user("manager"));
        folderId = folder.getId();

        // A bare Folder with just the id and the checks is what saveCheckList receives, shaped
        // like the wizard's checklist form; every document and every item is ticked.
        final Folder form = new Folder();
        form.setId(folderId);
        for (Document d : List.of(dynamicDoc, staticDoc, manualDoc)) {
            final DocumentCheck check = new DocumentCheck(d, "de", null, null);
            check.setChecked(true);
            form.getDocumentChecks().add(check);
        }
        for (Inventory i : List.of(byUser, byMail)) {
            final InventoryCheck check = new InventoryCheck(i, true, null, null);
            check.setChecked(true);
            form.getInventoryChecks().add(check);
        }
        folders.saveCheckList(form, user("manager"));
        workflow.createEntryFolder(folderId, admin);
    }

    /**
     * Goes through pre-entry, scan, inventory order, inventory confirmation, administration,
     * finalizing and post-entry in that order. At each step it first checks the refusals, then the
     * success. At the end it checks the closed folder, the files attached to the chosen employee,
     * and that the view page of each step still renders.
     */
    @Test
    void folderGoesThroughEveryStepToClosedAndTransfersItsFilesToTheEmployee() throws Exception {
        // Pre-entry, assigned to the admin who started the folder: the hand-made document must be ticked.
        final WorkflowAction pre = active(Type.PRE_ENTRY, "admin");
        // The support user is not the assignee, so the page answers 400.
        mvc.perform(get(page("pre_entry", pre)).with(support())).andExpect(status().isBadRequest());
        mvc.perform(get(page("pre_entry", pre)).with(admin())).andExpect(status().isOk())
                .andExpect(content().string(containsString(title("Badge"))));
        refused(step("pre_entry", admin(), "confirm", "id", id(pre)), TICKS);
        // A value that is not a boolean fails binding; the error is reported on that field, and no
        // redirect is given.
        step("pre_entry", admin(), "save", "id", id(pre), "actionDocuments[0].checked", "maybe")
                .andExpect(jsonPath("$.redirect").doesNotExist())
                .andExpect(jsonPath("$.errors[0].field").value("actionDocuments[0].checked"));
        // Confirming redirects to the preview download, a zip that holds only the dynamic
        // template; the contract belongs to entry and the badge has no file.
        final Map<String, byte[]> preview = unzip(download("/" + confirmPreEntry(pre)));
        assertThat(preview).containsOnlyKeys(title("Welcome") + ".docx");
        // A .docx is itself a zip. Its body must hold the filled placeholders, and the table cell
        // whose only text was {AdditionalGreeter} must still be a full <w:tc> and not collapse to
        // an empty <w:tc/>.
        assertThat(new String(unzip(preview.get(title("Welcome") + ".docx")).get("word/document.xml"), StandardCharsets.UTF_8))
                .contains("Welcome Lena " + lastName, "<w:tc>").doesNotContain("<w:tc/>");

        // Scan: every signed document must be uploaded.
        final WorkflowAction scan = active(Type.SCAN, "admin");
        // A row that names the document but carries no uploaded file is refused.
        refused(step("scan", admin(), "confirm", "id", id(scan), "actionDocuments[0].document", id(dynamicDoc)),
                "Please provide all required documents.");
        confirmScan(scan);

        // Inventory order: the e-mail item is mailed, the user's item becomes his confirmation action.
        final WorkflowAction order = active(Type.INVENTORY_ORDER, "admin");
        mvc.perform(get(page("inventory_order", order)).with(admin())).andExpect(status().isOk())
                .andExpect(content().string(containsString(title("Chair"))));
        // Both of this test's items are selected and ordered. A second confirm on the action,
        // which is now finished, is refused with access denied.
        step("inventory_order", admin(), "confirm", orderRows(order)).andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/list"));
        refused(step("inventory_order", admin(), "confirm", orderRows(order)), "Access denied.");
        // Ordering leaves two open actions, kept as a comma-separated list in this order.
        assertThat(folder().getOpenActions()).isEqualTo("INVENTORY_CONFIRMATION,ADMINISTRATION");
        // Both texts come from the templates set in setup, with the placeholders filled with the
        // folder's names.
        assertThat(mails(stockMail, "Please prepare a chair for Lena " + lastName + ".")).hasSize(1);
        assertThat(mails("support@example.com", "Please confirm the inventory of Lena " + lastName + ".")).hasSize(1);

        // Administration waits for the ticks and for the inventory confirmation.
        final WorkflowAction administration = active(Type.ADMINISTRATION, "admin");
        // Every administration tick except topbau. Adding topbau with with() below shows that
        // topbau is the missing required tick.
        final String[] ticks = {"id", id(administration), "ahv", "true", "pk", "true", "fak", "true", "news", "true"};
        refused(step("administration", admin(), "confirm", ticks), TICKS);
        refused(step("administration", admin(), "confirm", with(ticks, "topbau", "true")),
                "The inventory confirmation must be finished first.");

        // Inventory confirmation by its recipient: a comment on every item; notify mails him again.
        final WorkflowAction confirmation = active(Type.INVENTORY_CONFIRMATION, "support");
        // Only the item sent to a user appears in the confirmation; the mailed chair does not.
        assertThat(confirmation.getActionInventory()).extracting(ActionInventory::getInventory).containsExactly(byUser);
        mvc.perform(get(page("inventory_confirmation", confirmation)).with(support())).andExpect(status().isOk());
        // Notify sends the confirmation mail again and redirects to the folder view, which is why
        // two mails match the last name afterwards.
        mvc.perform(post(page("inventory_confirmation", confirmation) + "/notify").with(support()))
                .andExpect(redirectedUrl("/hra_ber/open_folders/" + folderId + "/view"));
        assertThat(mails("support@example.com", lastName)).hasSize(2);
        final String[] row = {"id", id(confirmation), "actionInventory[0].inventory", id(byUser)};
        // An empty comment is refused. The same row with text passes, and the comment is copied
        // onto the folder's inventory check.
        refused(step("inventory_confirmation", support(), "confirm", with(row, "actionInventory[0].comment", "")),
                "Please enter a comment for every inventory item.");
        ok(step("inventory_confirmation", support(), "confirm", with(row, "actionInventory[0].comment", "Handed over")));
        assertThat(folder().getInventoryChecks()).filteredOn(c -> c.getInventory().equals(byUser))
                .extracting(InventoryCheck::getComment).containsExactly("Handed over");

        // Once the confirmation is finished, the same ticks pass, and the topbau address receives
        // the registration mail.
        ok(step("administration", admin(), "confirm", with(ticks, "topbau", "true")));
        assertThat(mails(topbauMail, "Please register Lena " + lastName + ".")).hasSize(1);

        // Finalizing, assigned to the manager who created the folder, generates the entry documents.
        final WorkflowAction finalizing = active(Type.FINALIZING, "manager");
        refused(step("finalizing", manager(), "confirm", "id", id(finalizing)), TICKS);
        // departmentInformed is the one required tick; the answer redirects to the zip of
        // generated entry documents.
        final String entryZip = redirect(step("finalizing", manager(), "confirm", "id", id(finalizing), "departmentInformed", "true"));
        assertThat(entryZip).endsWith("/document/download_generated_documents");
        final Map<String, byte[]> entry = unzip(download("/" + entryZip));
        // Only the entry contract and the generated checklist are in the zip. "%PDF-" is the
        // signature found in the first five bytes of any PDF file.
        assertThat(entry).containsOnlyKeys(title("Contract") + ".pdf", "Onboarding_checklist.pdf");
        assertThat(new String(entry.get("Onboarding_checklist.pdf"), 0, 5, StandardCharsets.US_ASCII)).isEqualTo("%PDF-");

        // Post-entry: photo, the signed contract and the employee who receives the files.
        final WorkflowAction postEntry = active(Type.POST_ENTRY, "manager");
        // The photo tick plus the contract row. This array is sent once as an upload, and later
        // again with the stored file and the employee added.
        final String[] photo = {"id", id(postEntry), "photo", "true", "actionDocuments[0].document", id(staticDoc)};
        // Without the photo tick the step is refused.
        refused(step("post_entry", manager(), "confirm", "id", id(postEntry), "actionDocuments[0].document", id(staticDoc)), TICKS);
        // The upload is refused because no employee is chosen, yet the uploaded file stays on the
        // action; the next line reads it back.
        refused(upload("post_entry", manager(), "signed-contract.pdf", photo), "No EPD employee is selected for the transfer.");
        final BPSFile signed = active(Type.POST_ENTRY, "manager").getActionDocuments().get(0).getGeneratedDocument();
        final User anna = user("anna.muster");
        // Highest attribute id the employee has before the transfer, or 0 if there are none; any
        // attribute with a larger id was added by this test.
        final long before = attributes(anna).stream().mapToLong(EmployeeAttribute::getId).max().orElse(0);
        ok(step("post_entry", manager(), "confirm", with(photo, "actionDocuments[0].generatedDocument", signed.getId() + "",
                "transferToEPDUser", anna.getId() + "")));

        final Folder closed = folder();
        assertThat(closed.getStatus()).isEqualTo(Folder.Status.CLOSED);
        assertThat(closed.getOpenActions()).isEmpty();
        // Maps the file name of each new attribute to its field code; toMap would throw if two new
        // files had the same name.
        final Map<String, String> transferred = attributes(anna).stream().filter(a -> a.getId() > before)
                .collect(Collectors.toMap(a -> a.getFile().getName(), a -> a.getField().getCode()));
        // The signed scan keeps the welcome document's field, the contract keeps its own field,
        // and the checklist PDF takes the field from settings.
        assertThat(transferred).isEqualTo(Map.of(title("Welcome") + ".pdf", "DOC_ONBOARDING",
                title("Contract") + ".pdf", "DOC_CONTRACTS", "Onboarding_checklist.pdf", "DOC_ONBOARDING"));

        // Every action except CREATE has a read-only page at its type name in lower case plus
        // /view, for example inventory_order, and that page must show the last name.
        for (WorkflowAction a : closed.getActions()) {
            if (a.getType() == Type.CREATE) continue;
            mvc.perform(get(page(a.getType().name().toLowerCase(), a) + "/view").with(admin())).andExpect(status().isOk())
                    .andExpect(content().string(containsString(lastName)));
        }
    }

    /**
     * /update clones a finished action as a new active action. Refusing the clone cancels it and
     * leaves the workflow as it was, and confirming it again does not add a second scan action.
     */
    @Test
    void finishedPreEntryAndScanAreUpdatedAgainOrTheUpdateIsRefused() throws Exception {
        final WorkflowAction pre = active(Type.PRE_ENTRY, "admin");
        confirmPreEntry(pre);
        // The page of a finished pre-entry offers the update link and the preview download.
        mvc.perform(get(page("pre_entry", pre)).with(admin())).andExpect(status().isOk())
                .andExpect(content().string(containsString("/update\"")))
                .andExpect(content().string(containsString("download_preview_documents")));

        final WorkflowAction clone = updated("pre_entry", pre);
        mvc.perform(get(page("pre_entry", clone)).with(admin())).andExpect(content().string(containsString("name=\"refuse_update\"")));
        step("pre_entry", admin(), "refuse_update", "id", id(clone))
                .andExpect(jsonPath("$.redirect").value("/hra_ber/open_folders/" + folderId + "/view"));
        assertThat(commonRepository.get(WorkflowAction.class, clone.getId()).getStatus()).isEqualTo(WorkflowAction.Status.CANCELLED);
        // The original pre-entry stays finished, so only the scan it started is open.
        assertThat(folder().getOpenActions()).isEqualTo("SCAN");

        final WorkflowAction again = updated("pre_entry", pre);
        // Unlike the first confirm, the clone confirmed with its id alone is not refused for the
        // missing tick.
        assertThat(redirect(step("pre_entry", admin(), "confirm", "id", id(again)))).endsWith("/download_preview_documents");
        assertThat(folder().getActions()).filteredOn(a -> a.getType() == Type.SCAN).hasSize(1);

        final WorkflowAction scan = active(Type.SCAN, "admin");
        confirmScan(scan);
        final WorkflowAction scanAgain = updated("scan", scan);
        // The scan clone carries the file uploaded before.
        assertThat(scanAgain.getActionDocuments().get(0).getGeneratedDocument()).isNotNull();
        step("scan", admin(), "refuse_update", "id", id(scanAgain)).andExpect(jsonPath("$.redirect").exists());
        // Refusing it leaves inventory order as the only open action.
        assertThat(folder().getOpenActions()).isEqualTo("INVENTORY_ORDER");
    }

    // --- steps ---

    private String confirmPreEntry(WorkflowAction pre) throws Exception {
        // The manual document's row is found by equality, not by position.
        // _actionDocuments[0].checked is Spring's marker field for a check box. The URL is
        // returned without a leading slash, so callers add one.
        final ActionDocument manual = pre.getActionDocuments().stream()
                .filter(ad -> ad.getDocument().equals(manualDoc)).findFirst().orElseThrow();
        final String url = redirect(step("pre_entry", admin(), "confirm", "id", id(pre),
                "actionDocuments[0].id", id(manual), "actionDocuments[0].checked", "true", "_actionDocuments[0].checked", "on"));
        assertThat(url).isEqualTo("hra_ber/open_folders/" + folderId + "/" + pre.getId() + "/document/download_preview_documents");
        return url;
    }

    private void confirmScan(WorkflowAction scan) throws Exception {
        // Only the dynamic document is to be scanned. The uploaded signed.pdf is expected to be
        // stored under the document's title with a .pdf extension.
        assertThat(scan.getActionDocuments()).extracting(ActionDocument::getDocument).containsExactly(dynamicDoc);
        ok(upload("scan", admin(), "signed.pdf", "id", id(scan), "actionDocuments[0].document", id(dynamicDoc)));
        // Loaded again with actionDocuments fetched, because the scan passed in is a snapshot from
        // before the upload.
        assertThat(commonRepository.getStateful(WorkflowAction.class, scan.getId(), "actionDocuments").getActionDocuments()
                .get(0).getGeneratedDocument().getName()).isEqualTo(title("Welcome") + ".pdf");
    }

    /** Only this test's two items are selected and ordered; items other tests left in the database are not. */
    private String[] orderRows(WorkflowAction order) {
        // Starts with the action id and adds three params per row. For example, row 0 for the
        // laptop gives actionInventory[0].inventory=<id>, selected=true and ordered=true, while
        // items from other tests get "false".
        String[] rows = {"id", id(order)};
        for (int i = 0; i < order.getActionInventory().size(); i++) {
            final Inventory item = order.getActionInventory().get(i).getInventory();
            final String mine = String.valueOf(item.equals(byUser) || item.equals(byMail));
            rows = with(rows, "actionInventory[" + i + "].inventory", id(item), "actionInventory[" + i + "].selected", mine,
                    "actionInventory[" + i + "].ordered", mine);
        }
        return rows;
    }

    private WorkflowAction updated(String step, WorkflowAction finished) throws Exception {
        // Opens /update on the finished action and reads the clone id from the last segment of the
        // redirect; for example, /hra_ber/open_folders/pre_entry/12/345 gives 345.
        final String target = mvc.perform(get(page(step, finished) + "/update").with(admin()))
                .andExpect(status().is3xxRedirection()).andReturn().getResponse().getRedirectedUrl();
        final WorkflowAction clone = commonRepository.getStateful(WorkflowAction.class,
                Long.valueOf(target.substring(target.lastIndexOf('/') + 1)), "actionDocuments");
        assertThat(target).isEqualTo("/hra_ber/open_folders/" + step + "/" + folderId + "/" + clone.getId());
        assertThat(clone.getStatus()).isEqualTo(WorkflowAction.Status.ACTIVE);
        return clone;
    }

    // --- requests ---

    private String page(String step, WorkflowAction action) {
        // Address of an action's page, made of the step, the folder id and the action id.
        return "/hra_ber/open_folders/" + step + "/" + folderId + "/" + action.getId();
    }

    /**
     * Form posts go to the step URL without an action id; the action is named by the "id" param.
     */
    private ResultActions step(String step, RequestPostProcessor who, String button, String... params) throws Exception {
        return send(post("/hra_ber/open_folders/" + step + "/" + folderId), who, button, params);
    }

    private ResultActions upload(String step, RequestPostProcessor who, String fileName, String... params) throws Exception {
        // Always attaches one PDF as actionDocuments[0].generatedDocument and presses confirm, so
        // the caller's params must describe row 0.
        return send(multipart("/hra_ber/open_folders/" + step + "/" + folderId).file(new MockMultipartFile(
                "actionDocuments[0].generatedDocument", fileName, "application/pdf", ("signed " + key).getBytes())), who, "confirm", params);
    }

    private ResultActions send(MockHttpServletRequestBuilder request, RequestPostProcessor who, String button, String... params)
            throws Exception {
        // The pressed button is sent as an empty param named after it, and the header marks the
        // request as Ajax. Refused steps answer 200 as well, with errors in the JSON.
        request.param(button, "").with(who).header("X-Requested-With", "XMLHttpRequest");
        // params must hold an even number of entries, as name and value pairs.
        for (int i = 0; i < params.length; i += 2) request.param(params[i], params[i + 1]);
        return mvc.perform(request).andExpect(status().isOk());
    }

    private static void refused(ResultActions result, String message) throws Exception {
        // A refusal has no redirect, and its first error carries the message.
        result.andExpect(jsonPath("$.redirect").doesNotExist()).andExpect(jsonPath("$.errors[0].message").value(message));
    }

    private static void ok(ResultActions result) throws Exception {
        // A finished step returns to the open folders list, given without a leading slash.
        result.andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/list"));
    }

    private static String redirect(ResultActions result) throws Exception {
        // Reads $.redirect from the JSON body; with the default configuration, JsonPath throws if
        // the path is missing.
        return JsonPath.read(result.andReturn().getResponse().getContentAsString(), "$.redirect");
    }

    // --- data ---

    private Folder folder() {
        // Fetches the actions with their documents and inventory, plus the inventory checks, so
        // tests can walk through them after loading.
        return commonRepository.getStateful(Folder.class, folderId, "actions.actionDocuments", "actions.actionInventory", "inventoryChecks");
    }

    /** The folder's one active action of that type, checked to be assigned to that user. */
    private WorkflowAction active(Type type, String assignee) {
        // Takes the first active action of the type. orElseThrow fails the test if the step has
        // not been reached, and the assertion fails if the action went to someone else.
        final WorkflowAction action = folder().getActions().stream()
                .filter(a -> a.getType() == type && a.getStatus() == WorkflowAction.Status.ACTIVE).findFirst().orElseThrow();
        assertThat(action.getAssignedTo().getLogin()).isEqualTo(assignee);
        return action;
    }

    private List<EmployeeAttribute> attributes(User employee) {
        // Attributes of the employee that hold a file, with the file fetched so its name can be
        // read.
        return commonRepository.all(EmployeeAttribute.class, new Filter().join(Join.joinLeft("employee", "e"))
                .where(Condition.equal("e.id", employee.getId()), Condition.isNotNull("file")), "file");
    }

    /** The outbox mails to that address whose text holds the given words. */
    private static List<String> mails(String to, String text) throws Exception {
        // Reads every file in target/test-outbox as one mail; a mail counts only if its first line
        // is exactly "To: " plus the address and its text contains the words.
        try (Stream<Path> files = Files.list(Paths.get("target/test-outbox"))) {
            return files.map(f -> {
                try {
                    return Files.readString(f);
                } catch (java.io.IOException e) {
                    // Files.readString throws a checked IOException, which a stream lambda cannot
                    // throw, so it is rethrown as an unchecked exception.
                    throw new IllegalStateException(e);
                }
            }).filter(m -> m.startsWith("To: " + to + "\n") && m.contains(text)).collect(Collectors.toList());
        }
    }

    private String title(String name) {
        // For example, "Welcome 3f9a1c07"; the tests match titles in pages, zip entries and file
        // names through this method.
        return name + " " + key;
    }

    private Map<String, String> titles(String name) {
        // English title only, copied into a HashMap because Map.of returns an immutable map.
        return new HashMap<>(Map.of("EN", title(name)));
    }

    private Document document(Category category, String name, DocumentType type, FolderType folderType, String field, BPSFile file)
            throws Exception {
        // Every document is for onboarding, has a signature and is saved by the admin; the caller
        // may change it and save it again.
        final Document d = new Document();
        d.setTitles(titles(name));
        d.setCategory(category);
        d.setType(type);
        d.getChecklistTypes().add(ChecklistType.ONBOARDING);
        d.getFolderTypes().add(folderType);
        d.setSignature(true);
        if (field != null) d.setInfogroupField(field(field));
        // The file is stored under language "de", the same language as the checks.
        if (file != null) d.getFiles().put("de", file);
        documents.save(d, user("admin"));
        return d;
    }

    private Inventory inventory(Category category, String name, InventorySendType sendTo) {
        final Inventory i = new Inventory();
        i.setTitles(titles(name));
        i.setCategory(category);
        i.getChecklistTypes().add(ChecklistType.ONBOARDING);
        // The item is marked to be ordered and is not saved here, so the caller can set the
        // recipient first.
        i.setOrder(true);
        i.setSendTo(sendTo);
        return i;
    }

    /** The text, then a table cell holding only a placeholder that is replaced by nothing. */
    private static byte[] docx(String text) throws Exception {
        // Builds a Word file in memory with docx4j: a paragraph with the text, then a one-cell
        // table unmarshalled from WordprocessingML in the main namespace.
        final WordprocessingMLPackage docx = WordprocessingMLPackage.createPackage();
        docx.getMainDocumentPart().addParagraphOfText(text);
        docx.getMainDocumentPart().addObject(XmlUtils.unmarshalString("<w:tbl xmlns:w=\"" + Namespaces.NS_WORD12
                + "\"><w:tr><w:tc><w:p><w:r><w:t>{AdditionalGreeter}</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        docx.save(out);
        return out.toByteArray();
    }

    /**
     * The entity's id as a request param value.
     */
    private static String id(bps.core.model.DBEntity entity) {
        return String.valueOf(entity.getId());
    }

    /**
     * Returns a new array of params followed by more; the original is unchanged, so arrays such as
     * ticks and row can be reused.
     */
    private static String[] with(String[] params, String... more) {
        return Stream.concat(Stream.of(params), Stream.of(more)).toArray(String[]::new);
    }
}
