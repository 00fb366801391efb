/*
 * Exercises the inventory and document forms as an admin: creating with extra fields, list
 * filters, edit and view pages, deletion, and for documents the files stored per language, their
 * download and their survival across an edit. Inventory is saved with plain form posts that
 * redirect with flash messages. Documents go through XHR posts answered with JSON, which also
 * carries the validation errors checked at the end. The category helper here is static so that
 * other test classes, such as the checklist wizard test, can build categories with the right
 * allocation.
 */
package bps.module.hra_ber.master;

import static bps.module.hra_ber.master.TitledMasterDataTest.firstId;
import static bps.module.hra_ber.master.TitledMasterDataTest.unique;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import bps.core.repository.CommonRepository;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;
import bps.module.epd.model.InfogroupField;
import bps.module.hra_ber.WebTestBase;
import bps.module.hra_ber.model.master.Category;
import bps.module.hra_ber.model.master.CategoryAllocations;
import bps.module.hra_ber.model.master.Document;
import bps.module.hra_ber.model.master.DocumentType;
import bps.module.hra_ber.model.master.FolderType;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Inventory and documents: their extra fields, list filters, a document's files and the save errors. */
class InventoryAndDocumentTest extends WebTestBase {

    /**
     * Stores a new category with a unique English title and the given allocation through the
     * caller's repository and returns it. Its id is what the forms and filters below post as
     * category.
     */
    static Category category(CommonRepository repository, CategoryAllocations allocation) {
        final Category category = new Category();
        category.setTitles(Map.of("EN", unique("cat")));
        category.setAllocation(allocation);
        repository.save(category);
        return category;
    }

    /**
     * Runs the request as admin, fails unless the status is 200, and returns the body.
     */
    String page(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request.with(admin())).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /**
     * Adds the save button and the XHR header so the controller answers with JSON; the request is
     * also made as admin.
     */
    MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request) {
        return request.param("save", "").header("X-Requested-With", "XMLHttpRequest").with(admin());
    }

    @Test
    void inventoryIsSavedWithItsRecipientListedByItsFiltersAndDeleted() throws Exception {
        final Category category = category(commonRepository, CategoryAllocations.INVENTORY);
        // The recipient must be an existing user with the login manager. If there is none,
        // orElseThrow fails the test at once.
        final User manager = commonRepository.all(User.class).stream().filter(u -> "manager".equals(u.getLogin())).findFirst().orElseThrow();
        final String title = unique("laptop");
        // The add form shows the {FirstName} placeholder help and offers the new category by its
        // English title.
        assertThat(page(get("/hra_ber/master/inventory/add"))).contains("{FirstName}", category.getTitles().get("EN"));
        // A field that does not bind shows the form again, with its placeholders.
        assertThat(page(post("/hra_ber/master/inventory/add").param("save", "").param("titles[EN]", title)
                .param("category", "x"))).contains("name=\"category\"", "{FirstName}");
        // Creates inventory that is ordered by email to the chosen recipient, with a message
        // template. The flash message quotes the English title.
        mvc.perform(post("/hra_ber/master/inventory/add").param("save", "").param("titles[EN]", title)
                .param("category", category.getId() + "").param("note", "14 inch").param("checklistTypes", "ONBOARDING")
                .param("order", "true").param("sendTo", "EMAIL").param("recipient", manager.getId() + "")
                .param("recipientEmail", "it@example.com").param("emailMessage", "Order for {FirstName}").with(admin()))
                .andExpect(flash().attribute("flashmessage", "Inventory " + title + " was created."));

        // The _order parameter is Spring's marker for the checkbox. Together with title, order,
        // category and type, the filter still finds the row, and the note appears in its own cell.
        final String list = page(get("/hra_ber/master/inventory/list").param("title", title).param("order", "true")
                .param("_order", "on").param("category", category.getId() + "").param("checklistType", "ONBOARDING"));
        assertThat(list).contains("<td>" + title + "</td>", "<td>14 inch</td>");
        // The id comes from the view link of the first row, which the unique title makes this
        // record.
        final long id = firstId(list, "inventory");
        // The same title filtered by OFFBOARDING shows no row, since the item is only ONBOARDING.
        mvc.perform(get("/hra_ber/master/inventory/list").param("title", title).param("checklistType", "OFFBOARDING").with(admin()))
                .andExpect(content().string(not(containsString("<td>" + title))));
        // Edit shows every posted delivery field again: the EMAIL option checked, the manager
        // selected, the address, and the template in its textarea.
        assertThat(page(get("/hra_ber/master/inventory/" + id + "/edit"))).contains("value=\"EMAIL\" checked",
                "<option value=\"" + manager.getId() + "\" selected>", "value=\"it@example.com\"", "Order for {FirstName}</textarea>");
        // View shows the EMAIL choice as readable text next to the note.
        assertThat(page(get("/hra_ber/master/inventory/" + id + "/view"))).contains("To an email address", "14 inch");

        // Even a successful delete puts its message under the flasherror key.
        mvc.perform(post("/hra_ber/master/inventory/" + id + "/delete").with(admin()))
                .andExpect(flash().attribute("flasherror", "Inventory " + title + " was deleted."));
        // Once deleted, the edit URL answers 400 with a not-found message rather than a form.
        mvc.perform(get("/hra_ber/master/inventory/" + id + "/edit").with(admin())).andExpect(status().isBadRequest())
                .andExpect(content().string(containsString("Inventory with id " + id + " was not found.")));
    }

    @Test
    void documentFileIsUploadedKeptOnEditAndDownloadedWithTheSameBytes() throws Exception {
        final Category category = category(commonRepository, CategoryAllocations.DOCUMENTS);
        // The document is linked to the infogroup field with code DOC_CONTRACTS, which the test
        // database must contain.
        final InfogroupField field = commonRepository.all(InfogroupField.class).stream()
                .filter(f -> "DOC_CONTRACTS".equals(f.getCode())).findFirst().orElseThrow();
        final String title = unique("contract");
        // The bytes include 0 and 255, so the download check below fails if the file is altered on
        // the way in or out, for example by decoding it as text.
        final byte[] bytes = {1, 2, 3, 0, (byte) 255, 42};
        // The multipart part named files[de] binds to the files map under key de. Two folder types
        // are sent as one multi-valued parameter.
        mvc.perform(json(multipart("/hra_ber/master/document/add")
                        .file(new MockMultipartFile("files[de]", "vertrag.pdf", "application/pdf", bytes)))
                        .param("titles[EN]", title).param("category", category.getId() + "").param("note", "sign it")
                        .param("checklistTypes", "ONBOARDING").param("folderTypes", "ENTRY", "PRE_ENTRY")
                        .param("signature", "true").param("infogroupField", field.getId() + "").param("type", "DYNAMIC"))
                .andExpect(jsonPath("$.redirect").value("hra_ber/master/document/list"));

        // The note filter SIGN still finds the note "sign it", so this filter ignores case.
        final long id = firstId(page(get("/hra_ber/master/document/list").param("title", title).param("note", "SIGN")
                .param("category", category.getId() + "")), "document");
        // The document is reloaded with its files so the stored German file and its id and guid
        // can be read.
        final Document document = commonRepository.getStateful(Document.class, id, "files");
        final BPSFile file = document.getFiles().get("de");
        assertThat(document.getType()).isEqualTo(DocumentType.DYNAMIC);
        assertThat(document.getFolderTypes()).containsExactlyInAnyOrder(FolderType.ENTRY, FolderType.PRE_ENTRY);
        assertThat(document.getInfogroupField()).isEqualTo(field);
        // Edit carries the stored file's id in the field named files[de], which is what lets an
        // edit keep it.
        assertThat(page(get("/hra_ber/master/document/" + id + "/edit")))
                .contains("name=\"files[de]\" value=\"" + file.getId() + "\"", "<option value=\"" + field.getId() + "\" selected>");

        // The document's own file URL only forwards to the general file endpoint with download
        // set.
        mvc.perform(get("/hra_ber/master/document/" + id + "/files/" + file.getGuid()).with(admin()))
                .andExpect(forwardedUrl("/files/" + file.getGuid() + "?download=true"));
        // The general endpoint returns the uploaded bytes unchanged.
        assertThat(mvc.perform(get("/files/" + file.getGuid()).param("download", "true").with(admin()))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray()).isEqualTo(bytes);

        // The stored German file stays through its hidden id; an English one is added.
        mvc.perform(json(multipart("/hra_ber/master/document/" + id + "/edit")
                        .file(new MockMultipartFile("files[en]", "contract.txt", "text/plain", "en".getBytes())))
                        .param("files[de]", file.getId() + "").param("titles[EN]", title)
                        .param("category", category.getId() + "").param("type", "STATIC"))
                .andExpect(jsonPath("$.redirect").exists());
        // After the edit both languages are present, and the German entry is still the same stored
        // file.
        assertThat(commonRepository.getStateful(Document.class, id, "files").getFiles()).containsOnlyKeys("de", "en")
                .containsEntry("de", file);

        // Delete reports under flasherror, and the list filtered by the title then has no row for
        // it.
        mvc.perform(post("/hra_ber/master/document/" + id + "/delete").with(admin()))
                .andExpect(flash().attribute("flasherror", "Document " + title + " was deleted."));
        mvc.perform(get("/hra_ber/master/document/list").param("title", title).with(admin()))
                .andExpect(content().string(not(containsString("<td>" + title))));
    }

    @Test
    void documentNeedsATitleATypeAndACategory() throws Exception {
        final Category category = category(commonRepository, CategoryAllocations.DOCUMENTS);
        // With title and category given and an empty type, there is exactly one error, on the type
        // field, with this message.
        mvc.perform(json(post("/hra_ber/master/document/add")).param("titles[EN]", "without type")
                        .param("category", category.getId() + "").param("type", ""))
                .andExpect(jsonPath("$.errors.length()").value(1))
                .andExpect(jsonPath("$.errors[0].field").value("type"))
                .andExpect(jsonPath("$.errors[0].message").value("Document type must not be empty."));
        // With an empty title and no category, both fields are reported; containsInAnyOrder means
        // the order of the errors does not matter.
        mvc.perform(json(post("/hra_ber/master/document/add")).param("titles[EN]", "").param("type", "STATIC"))
                .andExpect(jsonPath("$.errors[*].field").value(org.hamcrest.Matchers.containsInAnyOrder("titles", "category")));
    }
}
