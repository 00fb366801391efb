/*
 * Drives the offboarding folder of the HR module through its HTTP endpoints, from the step-one and
 * step-two forms to the send and scan workflow actions. The folder is closed into the employee's
 * personnel attributes, then shown in the archive, and the maintenance endpoints rebuild stored
 * columns. Master data is seeded once into the shared database by the before-each hook and kept in
 * static fields. Tests chain the helpers newFolder, create, sent and closed, each of which returns
 * the folder id, to reach a given workflow state. Results are read back through the repository
 * helpers near the end.
 */
package bps.module.hra_ber.offboarding;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.repository.common.Join;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;
import bps.module.epd.model.EmployeeAttribute;
import bps.module.hra_ber.WebTestBase;
import bps.module.hra_ber.model.ActionDocument;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.Settings;
import bps.module.hra_ber.model.WorkflowAction;
import bps.module.hra_ber.model.WorkflowAction.Type;
import bps.module.hra_ber.model.master.Category;
import bps.module.hra_ber.model.master.CategoryAllocations;
import bps.module.hra_ber.model.master.Checklist;
import bps.module.hra_ber.model.master.ChecklistAllocation;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.Company;
import bps.module.hra_ber.model.master.Document;
import bps.module.hra_ber.model.master.DocumentCheck;
import bps.module.hra_ber.model.master.DocumentType;
import bps.module.hra_ber.model.master.FolderType;
import bps.module.hra_ber.model.master.JobProfile;
import bps.module.hra_ber.model.master.Language;
import bps.module.hra_ber.model.master.Seniority;
import bps.module.hra_ber.service.SettingsService;
import bps.module.hra_ber.service.master.DocumentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Offboarding folders from creation to the transfer into the personnel file, the archive and the maintenance handlers. */
class OffboardingTest extends WebTestBase {

    /**
     * Ten space-separated check-box names that the scan form requires; checks() turns each into a
     * request parameter set to true, and tests leave one out to trigger the missing-check error.
     */
    private static final String TEN_CHECKS = "ptopbau aa ai pka pkeag faka bbn arbeiteg me gaa";

    /** Master data shared by the tests of this class (one database for the whole run). */
    private static Company company;
    /**
     * Company, job profile and seniority are the three keys of the checklist allocation, and
     * folderForm submits the same three, so new folders pick up the seeded offboarding checklist.
     */
    private static JobProfile jobProfile;
    private static Seniority seniority;
    /**
     * A static document with a signature, delivered byte for byte; the tests compare its generated
     * copy to the original text.
     */
    private static Document letter;
    /**
     * A dynamic DOCX document whose placeholder is filled from the folder when the send action is
     * confirmed.
     */
    private static Document certificate;
    /**
     * Id of the English language row as a string, ready to be posted as the folder's language
     * parameter.
     */
    private static String languageId;

    @Autowired
    private SettingsService settingsService;
    @Autowired
    private DocumentService documentService;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Runs before every test, but the null check makes the seeding happen only on the first call,
     * because the static fields outlive each test instance.
     */
    @BeforeEach
    void masterData() throws Exception {
        // Once company is set, all the other static fields have been seeded too, because the
        // assignments all happen in this method and company is assigned first.
        if (company != null) return;
        // A random six-character suffix keeps the titles and checklist codes apart from earlier
        // seeding in the same database.
        final String u = UUID.randomUUID().toString().substring(0, 6);
        company = titled(new Company(), "Off-Co-" + u);
        jobProfile = titled(new JobProfile(), "Off-Job-" + u);
        seniority = titled(new Seniority(), "Off-Sen-" + u);
        final Category category = new Category();
        category.setTitles(new java.util.HashMap<>(Map.of("EN", "Off-Cat-" + u)));
        category.setAllocation(CategoryAllocations.DOCUMENTS);
        commonRepository.save(category);
        // The letter is STATIC with a signature, and the certificate below is DYNAMIC without one;
        // the send and scan tests depend on that split.
        letter = document("Off-Letter-" + u, category, DocumentType.STATIC, true,
                file("letter.txt", "text/plain", "the departure letter".getBytes()));
        final WordprocessingMLPackage docx = WordprocessingMLPackage.createPackage();
        // The DOCX carries a single placeholder; because folderForm posts closeDayCompensation
        // 4711, the confirmed send action should render "Compensation: 4711".
        docx.getMainDocumentPart().addParagraphOfText("Compensation: {CloseDayCompensation}");
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        docx.save(bytes);
        certificate = document("Off-Certificate-" + u, category, DocumentType.DYNAMIC, false,
                file("certificate.docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", bytes.toByteArray()));
        // Only the offboarding checklist lists documents; the onboarding one has an allocation but
        // no document checks.
        checklist(ChecklistType.OFFBOARDING, "OFF-" + u, letter, certificate);
        checklist(ChecklistType.ONBOARDING, "ON-" + u);
        languageId = commonRepository.find(Language.class, new Filter().where(Condition.equal("iso2Code", "en"))).getId() + "";

        // These settings name the infogroup fields that closed folders are filed under and the EPD
        // codes that the employee-info import maps onto folder fields.
        final Settings settings = settingsService.get();
        settings.setOnboardingDocumentInfogroupField(field("DOC_ONBOARDING"));
        settings.setOffboardingDocumentInfogroupField(field("DOC_OFFBOARDING"));
        settings.getEpdCodes().setFirstNameCode("FIRST_NAME");
        settings.getEpdCodes().setLastNameCode("LAST_NAME");
        settings.getEpdCodes().setGenderCode("GENDER");
        settings.getEpdCodes().setBirthdayCode("BIRTHDAY");
        settings.getEpdCodes().setStreetCode("STREET");
        settings.getEpdCodes().setPlaceCode("PLACE");
        settingsService.save(settings);
    }

    @Test
    void importMapsEachEpdCodeToItsFieldAndGenderByNumberOrName() throws Exception {
        // Checks that each EPD code configured in masterData lands in its JSON field; the birthday
        // is matched by prefix only, so its last digit and anything after it are not pinned.
        mvc.perform(get("/hra_ber/open_folders/employee_info.json").param("employeeId", user("anna.muster").getId() + "").with(admin()))
                .andExpect(jsonPath("$.firstName").value("Anna")).andExpect(jsonPath("$.lastName").value("Muster"))
                .andExpect(jsonPath("$.gender").value("FEMALE")).andExpect(jsonPath("$.birthday", startsWith("1985-04-1")))
                .andExpect(jsonPath("$.street").value("Bahnhofstrasse")).andExpect(jsonPath("$.place").value("Bern"));
        // A second employee covers the other gender value.
        mvc.perform(get("/hra_ber/open_folders/employee_info.json").param("employeeId", user("peter.beispiel").getId() + "").with(admin()))
                .andExpect(jsonPath("$.firstName").value("Peter")).andExpect(jsonPath("$.gender").value("MALE"));
        // An empty employeeId gets a JSON error entry rather than a failed status, since json()
        // still expects 200.
        json(get("/hra_ber/open_folders/employee_info.json").param("employeeId", ""))
                .andExpect(jsonPath("$.errors[0].message").value("Invalid employee id."));
    }

    @Test
    void stepOneShowsTheValidatorErrorsSavesAndEditsTheFolder() throws Exception {
        mvc.perform(get("/hra_ber/open_folders/add_offboarding").with(admin()))
                .andExpect(content().string(containsString("name=\"saveOffboarding1\"")));
        // departureDate is left out, so the validator error has to name that field.
        json(post("/hra_ber/open_folders").param("saveOffboarding1", "").param("firstName", "Eva"))
                .andExpect(jsonPath("$.errors[*].field", hasItem("departureDate")))
                .andExpect(jsonPath("$.errors[*].message", hasItem("Departure date must not be empty.")));
        final long id = newFolder("Step-One");
        mvc.perform(get("/hra_ber/open_folders/" + id + "/offboarding/edit1").with(admin()))
                .andExpect(content().string(containsString("value=\"Step-One\"")));
        // Saving a folder that already has an id redirects to the list, while newFolder shows that
        // saving a new one redirects to edit2.
        json(folderForm("Step-One-Renamed").param("id", id + "").param("saveOffboarding1", ""))
                .andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/list"));
        // nextOffboarding saves and moves on to step two of the same folder.
        json(folderForm("Step-One-Renamed").param("id", id + "").param("nextOffboarding", ""))
                .andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/" + id + "/offboarding/edit2"));
        assertThat(folder(id).getLastName()).isEqualTo("Step-One-Renamed");
        mvc.perform(get("/hra_ber/open_folders/" + id + "/offboarding/view1").with(admin()))
                .andExpect(content().string(containsString("Step-One-Renamed")));
        mvc.perform(get("/hra_ber/open_folders/" + id + "/view").with(admin()))
                .andExpect(status().isOk()); // a new folder forwards to view1
    }

    @Test
    void stepTwoSavesGoesBackResetsAndStartsTheWorkflow() throws Exception {
        final long id = newFolder("Step-Two");
        mvc.perform(get("/hra_ber/open_folders/" + id + "/offboarding/edit2").with(admin()))
                .andExpect(content().string(containsString(letter.getTitles().get("EN"))))
                .andExpect(content().string(containsString("name=\"saveAndCreateOffboarding\"")));
        // Only the letter is posted as checked, and the next assertion shows that the certificate
        // check is dropped on save.
        json(post("/hra_ber/open_folders").param("id", id + "").param("saveOffboarding2", "")
                .param("documentChecks[0].document", letter.getId() + "").param("documentChecks[0].checked", "true")
                .param("documentChecks[0].lang", "en")).andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/list"));
        assertThat(folder(id).getDocumentChecks()).extracting(c -> c.getDocument().getId()).containsExactly(letter.getId());
        mvc.perform(get("/hra_ber/open_folders/" + id + "/offboarding/view2").with(admin()))
                .andExpect(content().string(containsString(letter.getTitles().get("EN"))));
        // backOffboarding returns to step one without changing the checks.
        json(post("/hra_ber/open_folders").param("id", id + "").param("backOffboarding", ""))
                .andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/" + id + "/offboarding/edit1"));
        json(post("/hra_ber/open_folders").param("id", id + "").param("resetOffboarding", ""))
                .andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/" + id + "/offboarding/edit2"));
        // Resetting restores two checks, which matches the two documents of the offboarding
        // checklist seeded for this company, job profile and seniority.
        assertThat(folder(id).getDocumentChecks()).hasSize(2);
        // Starting the workflow should finish CREATE_DEPARTURE and leave SEND_DEPARTURE as the
        // only active action, which the openActions text mirrors.
        create(id);
        final Folder folder = folder(id);
        assertThat(folder.getStatus()).isEqualTo(Folder.Status.PROGRESS);
        assertThat(folder.getOpenActions()).isEqualTo("SEND_DEPARTURE");
        assertThat(folder.getActions()).extracting(WorkflowAction::getType, WorkflowAction::getStatus).containsExactlyInAnyOrder(
                tuple(Type.CREATE_DEPARTURE, WorkflowAction.Status.FINISHED),
                tuple(Type.SEND_DEPARTURE, WorkflowAction.Status.ACTIVE));
        mvc.perform(get("/hra_ber/open_folders/" + id + "/view").with(admin()))
                .andExpect(content().string(containsString(letter.getTitles().get("EN"))))
                .andExpect(content().string(containsString("/update_si")));
    }

    @Test
    void theOffboardingPagesRefuseAnOnboardingFolder() throws Exception {
        final long id = newOnboardingFolder();
        // The offboarding step pages must answer 400 for a folder that was created through the
        // onboarding form.
        mvc.perform(get("/hra_ber/open_folders/" + id + "/offboarding/edit1").with(admin()))
                .andExpect(status().isBadRequest()).andExpect(content().string(containsString("not allowed")));
        mvc.perform(get("/hra_ber/open_folders/" + id + "/offboarding/edit2").with(admin()))
                .andExpect(status().isBadRequest());
    }

    @Test
    void dialogsUpdateDepartureAndSalaryInformation() throws Exception {
        final long id = create(newFolder("Dialogs"));
        mvc.perform(get("/hra_ber/open_folders/" + id + "/update_di").with(admin()))
                .andExpect(content().string(containsString("name=\"lastWorkingDate\"")));
        // Dates in this dialog are posted as ISO yyyy-MM-dd, and this save succeeds.
        json(post("/hra_ber/open_folders/" + id + "/update_di").param("save", "").param("departureDate", "2027-03-31")
                .param("lastWorkingDate", "2027-03-15").param("flextime", "12h")).andExpect(jsonPath("$.success").value(true));
        mvc.perform(get("/hra_ber/open_folders/" + id + "/update_si").with(admin()))
                .andExpect(content().string(containsString("name=\"closeDayCompensation\"")));
        json(post("/hra_ber/open_folders/" + id + "/update_si").param("save", "").param("closeDayCompensation", "777")
                .param("holidayPayout", "5 days")).andExpect(jsonPath("$.success").value(true));
        // A dotted date fails validation on departureDate; the assertion below that the value is
        // still 777 shows that this failed save stored no compensation.
        json(post("/hra_ber/open_folders/" + id + "/update_si").param("save", "").param("closeDayCompensation", "999")
                .param("departureDate", "31.03.2027")).andExpect(jsonPath("$.errors[0].field").value("departureDate"));
        final Folder folder = folder(id);
        // Formatting to a day string compares only the calendar date, so the time part of the
        // stored Date is ignored.
        assertThat(new java.text.SimpleDateFormat("yyyy-MM-dd").format(folder.getLastWorkingDate())).isEqualTo("2027-03-15");
        assertThat(folder.getFlextime()).isEqualTo("12h");
        assertThat(folder.getCloseDayCompensation()).isEqualTo("777");
        // Each dialog save records its own workflow action of the matching type.
        assertThat(folder.getActions()).extracting(WorkflowAction::getType).contains(Type.UPDATE_DI, Type.UPDATE_SI);
    }

    @Test
    void sendDepartureConfirmGeneratesTheDocumentsWithTheirPlaceholders() throws Exception {
        final long id = create(newFolder("Send"));
        final long send = action(id, Type.SEND_DEPARTURE).getId();
        mvc.perform(get("/hra_ber/open_folders/send_departure/" + id + "/" + send).with(admin()))
                .andExpect(content().string(containsString("name=\"confirm\"")));
        // A plain save of the send action only returns to the list; the action stays active until
        // confirm.
        json(post("/hra_ber/open_folders/send_departure/" + id).param("save", "").param("id", send + ""))
                .andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/list"));
        // Confirm points to a download of the documents generated for that action.
        json(post("/hra_ber/open_folders/send_departure/" + id).param("confirm", "").param("id", send + ""))
                .andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/" + id + "/" + send + "/document/download_generated_documents"));
        final WorkflowAction done = action(id, Type.SEND_DEPARTURE);
        assertThat(done.getStatus()).isEqualTo(WorkflowAction.Status.FINISHED);
        // action() reloads the action with its generated files, so generated() can read their
        // content bytes.
        final BPSFile generated = generated(done, certificate);
        assertThat(docxText(generated.getContent().getBytes())).contains("Compensation: 4711");
        assertThat(generated(done, letter).getContent().getBytes()).isEqualTo("the departure letter".getBytes());
        // Confirming the send action activates the scan action as the next step.
        assertThat(action(id, Type.SCAN_DEPARTURE).getStatus()).isEqualTo(WorkflowAction.Status.ACTIVE);
        mvc.perform(get("/hra_ber/open_folders/send_departure/" + id + "/" + send + "/view").with(admin()))
                .andExpect(content().string(containsString("/document/" + generated.getGuid())));
    }

    @Test
    void updateClonesTheSendActionAndRefuseUpdateCancelsTheClone() throws Exception {
        final long id = sent(create(newFolder("Update")));
        final long send = action(id, Type.SEND_DEPARTURE).getId();
        // Opening update answers with a redirect, and the assertions below show that it creates a
        // new SEND_DEPARTURE action.
        final String redirect = mvc.perform(get("/hra_ber/open_folders/send_departure/" + id + "/" + send + "/update").with(admin()))
                .andExpect(status().is3xxRedirection()).andReturn().getResponse().getRedirectedUrl();
        // action() returns the highest id of a type, so after the update it yields the clone
        // rather than the original.
        final long clone = action(id, Type.SEND_DEPARTURE).getId();
        assertThat(clone).isNotEqualTo(send);
        assertThat(folder(id).getOpenActions()).contains("SEND_DEPARTURE");
        assertThat(redirect).isEqualTo("/hra_ber/open_folders/send_departure/" + id + "/" + clone);
        mvc.perform(get(redirect).with(admin())).andExpect(content().string(containsString("name=\"refuse_update\"")));
        // Refusing the update cancels the clone and sends the user back to the folder view.
        json(post("/hra_ber/open_folders/send_departure/" + id).param("refuse_update", "").param("id", clone + ""))
                .andExpect(jsonPath("$.redirect").value("/hra_ber/open_folders/" + id + "/view"));
        assertThat(folder(id).getActions()).filteredOn(a -> a.getId() == clone)
                .extracting(WorkflowAction::getStatus).containsExactly(WorkflowAction.Status.CANCELLED);
    }

    @Test
    void scanDepartureConfirmIsRefusedWhileACheckIsMissingOrAnotherActionIsOpen() throws Exception {
        final long id = sent(create(newFolder("Scan-Refused")));
        final long scan = action(id, Type.SCAN_DEPARTURE).getId();
        mvc.perform(get("/hra_ber/open_folders/scan_departure/" + id + "/" + scan).with(admin()))
                .andExpect(content().string(containsString("name=\"arbeiteg\"")));
        // Nine of the ten names are posted (the last one is missing), so the required-check rule
        // rejects confirm.
        json(scanForm(id, scan, "ptopbau aa ai pka pkeag faka bbn arbeiteg me").param("confirm", ""))
                .andExpect(jsonPath("$.errors[0].message").value("Please tick all required check boxes."));
        // The response is not checked; the request only opens a cloned send action so that another
        // action is open.
        mvc.perform(get("/hra_ber/open_folders/send_departure/" + id + "/" + action(id, Type.SEND_DEPARTURE).getId() + "/update").with(admin()));
        // All ten checks are present now, so the only remaining reason to refuse is the open
        // clone, and the folder stays in PROGRESS.
        json(scanForm(id, scan, TEN_CHECKS).param("confirm", ""))
                .andExpect(jsonPath("$.errors[0].message").value("All other actions of the folder must be finished first."));
        assertThat(folder(id).getStatus()).isEqualTo(Folder.Status.PROGRESS);
    }

    @Test
    void scanDepartureConfirmClosesTheFolderAndFilesTheChecklistUnderTheOffboardingField() throws Exception {
        final long id = sent(create(newFolder("Scan-Closed")));
        final long scan = action(id, Type.SCAN_DEPARTURE).getId();
        final User anna = user("anna.muster");
        // The count taken before closing lets the assertions isolate the attributes added by the
        // transfer, since attributes() sorts by id.
        final int before = attributes(anna).size();
        // Saving the multipart scan form stores the uploaded signed.pdf as the letter's generated
        // document without confirming.
        json(scanForm(id, scan, TEN_CHECKS).param("save", "")).andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/list"));
        final BPSFile signed = generated(action(id, Type.SCAN_DEPARTURE), letter);
        assertThat(signed.getContent().getBytes()).isEqualTo("signed".getBytes());
        // Confirm posts a plain form that points at the already stored file by id instead of
        // uploading it again.
        json(post("/hra_ber/open_folders/scan_departure/" + id).param("confirm", "").param("id", scan + "")
                .param("transferToEPDUser", anna.getId() + "").param("actionDocuments[0].document", letter.getId() + "")
                .param("actionDocuments[0].generatedDocument", signed.getId() + "").params(checks(TEN_CHECKS)))
                .andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/list"));
        final Folder folder = folder(id);
        assertThat(folder.getStatus()).isEqualTo(Folder.Status.CLOSED);
        assertThat(folder.getOpenActions()).isEmpty();
        final List<EmployeeAttribute> added = attributes(anna).subList(before, attributes(anna).size());
        // The checklist PDF is filed under the offboarding field from settings, and the signed
        // letter under DOC_CONTRACTS, the infogroup field of the document.
        assertThat(added).extracting(a -> a.getField().getCode(), a -> a.getFile().getName()).contains(
                tuple("DOC_OFFBOARDING", "Offboarding_checklist.pdf"),
                tuple("DOC_CONTRACTS", signed.getName()));
        // An offboarding folder must add nothing under the onboarding field.
        assertThat(added).noneMatch(a -> a.getField().getCode().equals("DOC_ONBOARDING"));
    }

    @Test
    void archiveListsClosedFoldersShowsTheirOverviewAndDocuments() throws Exception {
        final long id = closed(sent(create(newFolder("Archived"))));
        final long open = create(newFolder("Not-Archived"));
        final long send = action(id, Type.SEND_DEPARTURE).getId();
        // The name filter "rchived" matches both last names, so only the closed state keeps the
        // open folder out of the archive list.
        mvc.perform(get("/hra_ber/archive/list").param("folder.lastName", "rchived").with(admin()))
                .andExpect(content().string(containsString("/hra_ber/archive/" + id + "/view")))
                .andExpect(content().string(not(containsString("/hra_ber/archive/" + open + "/view"))));
        // A reset of the archive filter answers with a redirect.
        mvc.perform(get("/hra_ber/archive/list").param("reset", "").with(admin())).andExpect(status().is3xxRedirection());
        mvc.perform(get("/hra_ber/archive/" + id + "/view").with(admin()))
                .andExpect(content().string(containsString("/hra_ber/archive/send_departure/" + id + "/" + send + "/view")));
        // Archive views of an action forward to the same open-folders handler instead of rendering
        // a page of their own.
        mvc.perform(get("/hra_ber/archive/send_departure/" + id + "/" + send + "/view").with(admin()))
                .andExpect(forwardedUrl("/hra_ber/open_folders/send_departure/" + id + "/" + send + "/view"));
        final BPSFile letterFile = generated(action(id, Type.SEND_DEPARTURE), letter);
        mvc.perform(get("/hra_ber/archive/" + id + "/document/" + letterFile.getGuid()).with(admin()))
                .andExpect(content().bytes("the departure letter".getBytes()));
        mvc.perform(get("/hra_ber/archive/" + id + "/" + send + "/document/download_generated_documents").with(admin()))
                .andExpect(forwardedUrl("/hra_ber/open_folders/" + id + "/" + send + "/document/download_generated_documents"));
        // The generated-documents download is a ZIP whose entries are named by document title plus
        // the uploaded file's extension, here ".txt" from letter.txt.
        final byte[] zip = mvc.perform(get("/hra_ber/open_folders/" + id + "/" + send + "/document/download_generated_documents").with(admin()))
                .andReturn().getResponse().getContentAsByteArray();
        assertThat(zipEntries(zip)).contains("Offboarding_checklist.pdf", letter.getTitles().get("EN") + ".txt");

        // An onboarding folder also opens in the archive view, which then shows its own section
        // title.
        final long onboarding = newOnboardingFolder();
        mvc.perform(get("/hra_ber/archive/" + onboarding + "/view").with(admin()))
                .andExpect(content().string(containsString("Pre-entry")));
    }

    @Test
    void theArchiveRefusesAManager() throws Exception {
        // The archive answers 403 for the manager role.
        mvc.perform(get("/hra_ber/archive/list").with(manager())).andExpect(status().isForbidden());
    }

    @Test
    void fixRebuildsTheOpenActionsOfEveryFolder() throws Exception {
        final long id = create(newFolder("Fix"));
        // The SQL update writes to the column directly, bypassing the repository, so the handler
        // has to rebuild openActions from the folder's actions.
        jdbc.update("update HRA_BER_FOLDER set openActions = 'WRONG' where id = ?", id);
        mvc.perform(get("/hra_ber/open_folders/fix").with(admin()))
                .andExpect(content().string(containsString("rebuilt")));
        assertThat(folder(id).getOpenActions()).isEqualTo("SEND_DEPARTURE");
    }

    @Test
    void fixAssignedRecomputesTheAssigneesThroughTheActionListener() throws Exception {
        final long id = create(newFolder("Fix-Assigned"));
        // assignedTo is overwritten the same way, and the endpoint must recompute it from the
        // active actions.
        jdbc.update("update HRA_BER_FOLDER set assignedTo = 'nobody' where id = ?", id);
        mvc.perform(get("/hra_ber/open_folders/fix-assigned").with(admin())).andExpect(status().isOk());
        assertThat(folder(id).getAssignedTo()).isEqualTo("Admin Ada");
    }

    @Test
    void fixTablesAndFixTextTypeRunTheirStatements() throws Exception {
        final String columnQuery = "select DATA_TYPE from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME = ? and COLUMN_NAME = ?";
        // The column is narrowed to REAL first, so the handler's ALTER is what brings back DOUBLE
        // PRECISION.
        jdbc.execute("ALTER TABLE HRA_BER_FOLDER ALTER COLUMN MONTHLYSALARYENTRYMONTH REAL");
        mvc.perform(get("/hra_ber/open_folders/fix-tables").with(admin())).andExpect(status().isOk());
        assertThat(jdbc.queryForObject(columnQuery, String.class, "HRA_BER_FOLDER", "MONTHLYSALARYENTRYMONTH")).isEqualTo("DOUBLE PRECISION");
        // Shrinking the column to 1000 characters lets the check below prove that the text-type
        // handler widened it again.
        jdbc.execute("ALTER TABLE HRA_BER_INVENTORY ALTER COLUMN EMAILMESSAGE VARCHAR(1000)");
        mvc.perform(get("/hra_ber/open_folders/fix-text-type").with(admin())).andExpect(status().isOk());
        assertThat(jdbc.queryForObject(columnQuery.replace("DATA_TYPE", "CHARACTER_MAXIMUM_LENGTH"), Long.class,
                "HRA_BER_INVENTORY", "EMAILMESSAGE")).isGreaterThan(1000L);
    }

    // --- the flow through the controllers ---

    private ResultActions json(MockHttpServletRequestBuilder request) throws Exception {
        // With the XMLHttpRequest header the controllers answer in JSON, and redirects and
        // validation errors alike come back with status 200, so callers assert on the body.
        return mvc.perform(request.header("X-Requested-With", "XMLHttpRequest").with(admin())).andExpect(status().isOk());
    }

    private MockHttpServletRequestBuilder folderForm(String lastName) {
        // Fills every step-one field with the seeded master data; closeDayCompensation 4711 is the
        // value the certificate placeholder later shows.
        return post("/hra_ber/open_folders").param("firstName", "Eva").param("lastName", lastName).param("gender", "FEMALE")
                .param("birthday", "1990-01-02").param("language", languageId).param("street", "Weg 1").param("zip", "3000")
                .param("place", "Bern").param("company", company.getId() + "").param("jobProfile", jobProfile.getId() + "")
                .param("seniority", seniority.getId() + "").param("personalNumber", "P-1").param("entryDate", "2020-01-01")
                .param("function", "Clerk").param("departureDate", "2027-02-28").param("closeDayCompensation", "4711");
    }

    private long newFolder(String lastName) throws Exception {
        // Unlike json(), this call checks no status; the new folder's id is taken from the edit2
        // redirect in the response body.
        final String redirect = mvc.perform(folderForm(lastName).param("saveOffboarding1", "")
                .header("X-Requested-With", "XMLHttpRequest").with(admin())).andReturn().getResponse().getContentAsString();
        final Matcher m = Pattern.compile("open_folders/(\\d+)/offboarding/edit2").matcher(redirect);
        // The response body is attached as the assertion description, so a failed match shows what
        // came back.
        assertThat(m.find()).as(redirect).isTrue();
        return Long.parseLong(m.group(1));
    }

    /** Step 2 with both documents checked, then the workflow starts. */
    private long create(long id) throws Exception {
        // Posts both offboarding documents as checked in English and starts the workflow in the
        // same request.
        json(post("/hra_ber/open_folders").param("id", id + "").param("saveAndCreateOffboarding", "")
                .param("documentChecks[0].document", letter.getId() + "").param("documentChecks[0].checked", "true")
                .param("documentChecks[0].lang", "en").param("documentChecks[1].document", certificate.getId() + "")
                .param("documentChecks[1].checked", "true").param("documentChecks[1].lang", "en"))
                .andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/list"));
        return id;
    }

    private long sent(long id) throws Exception {
        // Confirms the newest send action; only the presence of a redirect is checked, not its
        // target.
        json(post("/hra_ber/open_folders/send_departure/" + id).param("confirm", "").param("id", action(id, Type.SEND_DEPARTURE).getId() + ""))
                .andExpect(jsonPath("$.redirect").exists());
        return id;
    }

    private MockHttpServletRequestBuilder scanForm(long id, long scan, String checks) {
        // Uploads "signed" as the scanned letter and names the employee who receives the transfer,
        // so confirm can file it.
        return multipart("/hra_ber/open_folders/scan_departure/" + id)
                .file(new MockMultipartFile("actionDocuments[0].generatedDocument", "signed.pdf", "application/pdf", "signed".getBytes()))
                .param("id", scan + "").param("actionDocuments[0].document", letter.getId() + "")
                .param("transferToEPDUser", user("anna.muster").getId() + "").params(checks(checks));
    }

    private static org.springframework.util.MultiValueMap<String, String> checks(String names) {
        final org.springframework.util.LinkedMultiValueMap<String, String> map = new org.springframework.util.LinkedMultiValueMap<>();
        // Splits on single spaces, and each name becomes a parameter with the value "true".
        for (String name : names.split(" ")) map.add(name, "true");
        return map;
    }

    private long closed(long id) throws Exception {
        final long scan = action(id, Type.SCAN_DEPARTURE).getId();
        // Confirms the scan with all ten checks, which closes a folder whose send action is
        // already confirmed.
        json(scanForm(id, scan, TEN_CHECKS).param("confirm", "")).andExpect(jsonPath("$.redirect").value("hra_ber/open_folders/list"));
        return id;
    }

    private long newOnboardingFolder() throws Exception {
        // Uses the onboarding save button and its extra fields, then starts the onboarding
        // workflow with saveAndCreate.
        final String answer = mvc.perform(folderForm("Onboarding").param("save1", "").param("nameLineManager", "Boss")
                .param("welcomeDate", "2027-01-04").param("welcomeTime", "09:00").param("durationProbation", "3 months")
                .param("probationDate", "2027-04-01").param("probationTime", "10:00")
                .header("X-Requested-With", "XMLHttpRequest").with(admin())).andReturn().getResponse().getContentAsString();
        final Matcher m = Pattern.compile("open_folders/(\\d+)/onboarding/edit2").matcher(answer);
        assertThat(m.find()).as(answer).isTrue();
        json(post("/hra_ber/open_folders").param("id", m.group(1)).param("saveAndCreate", ""));
        return Long.parseLong(m.group(1));
    }

    // --- reading the database ---

    private Folder folder(long id) {
        // The extra names list the associations loaded together with the folder, which the
        // assertions then read.
        return commonRepository.getStateful(Folder.class, id, "actions", "documentChecks");
    }

    /** The folder's last action of that type. */
    private WorkflowAction action(long folderId, Type type) {
        // The folder's set is copied first, since removeIf and sort change the list in place; a
        // folder without an action of that type makes get(-1) throw.
        final List<WorkflowAction> actions = new ArrayList<>(folder(folderId).getActions());
        actions.removeIf(a -> a.getType() != type);
        actions.sort((a, b) -> a.getId().compareTo(b.getId()));
        // The reload includes the path down to the generated file content, so that its bytes can
        // be read.
        return commonRepository.getStateful(WorkflowAction.class, actions.get(actions.size() - 1).getId(),
                "actionDocuments.generatedDocument.content");
    }

    private static BPSFile generated(WorkflowAction action, Document document) {
        // Matches on the document id and throws NoSuchElementException when the action has no
        // generated file for that document.
        return action.getActionDocuments().stream().filter(ad -> ad.getDocument().getId().equals(document.getId()))
                .map(ActionDocument::getGeneratedDocument).findFirst().orElseThrow();
    }

    private List<EmployeeAttribute> attributes(User employee) {
        // Joins on the employee and loads field and file, then sorts by id so that a subList from
        // an earlier size holds only newer rows.
        final List<EmployeeAttribute> result = new ArrayList<>(commonRepository.all(EmployeeAttribute.class,
                new Filter().join(Join.joinLeft("employee", "e")).where(Condition.equal("e.id", employee.getId())), "field", "file"));
        result.sort((a, b) -> a.getId().compareTo(b.getId()));
        return result;
    }

    private static String docxText(byte[] docx) throws Exception {
        // Returns the raw XML of the main DOCX part, where placeholder text appears inline, or an
        // empty string when that entry is absent.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(docx))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals("word/document.xml")) return new String(zip.readAllBytes());
            }
        }
        return "";
    }

    private static List<String> zipEntries(byte[] bytes) throws Exception {
        final List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            // Collects every entry name in stream order, without reading their content.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) names.add(e.getName());
        }
        return names;
    }

    // --- master data ---

    private Document document(String title, Category category, DocumentType type, boolean signature, BPSFile file) throws Exception {
        // Each document is limited to departure folders and offboarding checklists and files under
        // DOC_CONTRACTS, with a single English file.
        final Document document = new Document();
        document.setTitles(new java.util.HashMap<>(Map.of("EN", title)));
        document.setCategory(category);
        document.setType(type);
        document.setSignature(signature);
        document.setFolderTypes(new java.util.HashSet<>(Set.of(FolderType.DEPARTURE)));
        document.setChecklistTypes(new java.util.HashSet<>(Set.of(ChecklistType.OFFBOARDING)));
        document.setInfogroupField(field("DOC_CONTRACTS"));
        document.setFiles(new java.util.HashMap<>(Map.of("en", file)));
        documentService.save(document, null);
        return document;
    }

    /**
     * The allocation ties the checklist to the seeded company, job profile and seniority, and each
     * document gets an English DocumentCheck.
     */
    private void checklist(ChecklistType type, String code, Document... documents) {
        final Checklist checklist = new Checklist();
        checklist.setCode(code);
        checklist.setChecklistType(type);
        final ChecklistAllocation allocation = new ChecklistAllocation(company, jobProfile, seniority);
        allocation.setChecklist(checklist);
        checklist.getChecklistAllocations().add(allocation);
        for (Document d : documents) checklist.getDocumentChecks().add(new DocumentCheck(d, "en", checklist, null));
        commonRepository.save(checklist);
    }
}
