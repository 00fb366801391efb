/*
 * Serves the admin pages for document master records: a filtered, sortable list, add, edit and
 * view forms, a save that answers in JSON, and a delete that reports back through flash
 * attributes. The list filter is kept in the HTTP session under FILTER_NAME, so filter choices
 * persist between list requests until reset clears them. The form pages share prepareModel, which
 * puts the document into the model together with every lookup list the templates choose from:
 * categories, infogroup fields, users, languages and localized enum choices. Data access goes
 * through the injected services, CommonRepository and UniversalFieldTransformer.
 */
package bps.module.hra_ber.controller.master;

import bps.core.annotation.DefaultOrder;
import bps.core.component.UniversalFieldTransformer;
import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.core.util.JSONUtils;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.epd.model.InfogroupField;
import bps.module.hra_ber.controller.validators.DocumentValidator;
import bps.module.hra_ber.filter.DocumentFilter;
import bps.module.hra_ber.model.master.CategoryAllocations;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.Document;
import bps.module.hra_ber.model.master.DocumentType;
import bps.module.hra_ber.model.master.FolderType;
import bps.module.hra_ber.model.master.Language;
import bps.module.hra_ber.service.master.CategoryService;
import bps.module.hra_ber.service.master.DocumentService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Every handler here requires the HRA_ADMIN role, and the attribute named FILTER_NAME is held in
 * the session.
 */
@Controller
@RequestMapping("/hra_ber/master/document")
@PreAuthorize("hasRole('HRA_ADMIN')")
@SessionAttributes(names = DocumentController.FILTER_NAME)
public class DocumentController {

    static final String FILTER_NAME =  "HRA_BER_DOCUMENT_FILTER";

    private final DocumentService documentService;

    private final CategoryService categoryService;

    private final UniversalFieldTransformer universalFieldTransformer;

    private final CommonRepository commonRepository;

    /**
     * Spring calls this only when no filter is stored in the session yet. So the first list
     * request starts with an empty DocumentFilter, and later requests reuse the stored one with
     * the request parameters bound onto it.
     */
    @ModelAttribute(FILTER_NAME)
    public DocumentFilter filter() {
        return new DocumentFilter();
    }

    @RequestMapping("/{documentId}/files/{guid}")
    public String downloadFile(@PathVariable long documentId, @PathVariable String guid,
                               HttpServletRequest request, User user) {
        // A forward reuses the same request object, so the /files handler can read this attribute.
        request.setAttribute("forwarded", true);
        // The guid goes into the target path as given, and download=true is added as a query
        // parameter.
        return "forward:/files/" + guid + "?download=true";
    }

    @RequestMapping("/list")
    public String list(@DefaultOrder(name = "document_table", order = "title") Table<Document> table,
                       @ModelAttribute(FILTER_NAME) DocumentFilter documentFilter,
                       Model model) {
        // The service fills the table in place with the documents matching the session filter.
        // @DefaultOrder names title as the default sort for document_table.
        documentService.list(table, documentFilter);
        // The list gets the raw enum constants here, whereas the form pages get localized IdLabel
        // pairs built by getChecklistTypesWithMessages.
        model.addAttribute("checklistTypes", ChecklistType.values());
        model.addAttribute("categories",
                categoryService.listByAllocation(CategoryAllocations.DOCUMENTS));
        model.addAttribute("languages", universalFieldTransformer.getLabels(Language.class));
        return "hra_ber/master/document/list";
    }

    /**
     * This mapping carries the extra "reset" parameter condition, so it takes precedence over list
     * for /list?reset.
     */
    @RequestMapping(value = "/list", params = "reset")
    public String reset(SessionStatus sessionStatus) {
        // Ends the session attributes, which drops the stored filter. After the redirect, filter()
        // then supplies a fresh empty one.
        sessionStatus.setComplete();
        return "redirect:/hra_ber/master/document/list";
    }

    @RequestMapping("/add")
    public String add(Model model) {
        // An unsaved Document gives the add form empty fields, and save later treats it as new.
        prepareModel(model, new Document());
        return "hra_ber/master/document/add";
    }

    @RequestMapping("{id}/edit")
    public String edit(@PathVariable("id") long id, Model model) throws BPException {
        // documentService.get throws BPException for an id it cannot load, and that exception
        // leaves this handler.
        prepareModel(model, documentService.get(id));
        return "hra_ber/master/document/edit";
    }

    @RequestMapping("{id}/view")
    public String view(@PathVariable("id") long id, Model model) throws BPException {
        prepareModel(model, documentService.get(id));
        return "hra_ber/master/document/view";
    }

    /**
     * One handler serves both the add and edit forms when the POST carries a "save" parameter. It
     * answers with JSON rather than a view, so the page script must read the body to know the
     * outcome.
     */
    @RequestMapping(value = {"/add", "/{id}/edit"}, params = "save", method = RequestMethod.POST)
    public ResponseEntity<Map<String, Object>> save(@ModelAttribute("document") Document document,
                                                    BindingResult errors,
                                                    User user) throws BPException {
        // Validation is done by hand through DocumentValidator, which records its problems in
        // errors. The document is saved only when no binding or validation error exists.
        DocumentValidator.validate(document, errors);
        if (errors.hasErrors()) {
            // Both the error case and the success case return HTTP 200, so the client tells them
            // apart only by the JSON body.
            return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
        }

        documentService.save(document, user);

        return ResponseEntity.ok(JSONUtils.redirect("hra_ber/master/document/list"));
    }

    @RequestMapping(value = "/{id}/delete", method = RequestMethod.POST)
    public String delete(@PathVariable("id") long id, User user,
                         RedirectAttributes ra) {

        String entryName = MessageUtils.getMessage("hra_ber.document");
        // Upper-cases the first character of the localized entry name, for example "document"
        // becomes "Document". The message must therefore not be empty.
        String entryNameCapitalized =
                Character.toUpperCase(entryName.charAt(0)) + entryName.substring(1);
        try {
            // The document is loaded before deleting it so that its title is still available for
            // the message.
            Document document = documentService.get(id);
            documentService.delete(id, user);
            ra.addFlashAttribute("flasherror",
                    MessageUtils.getMessage("messages.deleted", entryNameCapitalized, document.getTitle()));
        } catch (BPException e) {
            // If either get or delete fails, the exception text is shown after the redirect, and
            // the list view is returned either way.
            ra.addFlashAttribute("flasherror", e.getMessage());
        }

        return "redirect:/hra_ber/master/document/list";
    }

    private void prepareModel(Model model, Document document) {
        model.addAttribute("document", document);
        model.addAttribute("categories",
                categoryService.listByAllocation(CategoryAllocations.DOCUMENTS));
        // Offers only InfogroupField rows that are not deleted and whose type equals 5. Each row
        // becomes an IdLabel whose id is the numeric id turned into a string.
        model.addAttribute("infogroupFields",
                commonRepository.all(InfogroupField.class, new Filter()
                        .where(Condition.equal("deleted", false), Condition.equal("type", 5)))
                        .stream().map(f -> new IdLabel(f.getId() + "", f.getTitle()))
                        .collect(Collectors.toList()));
        model.addAttribute("users", universalFieldTransformer.getLabels(User.class));
        model.addAttribute("languages", universalFieldTransformer.getLabels(Language.class));
        model.addAttribute("checklistTypes", getChecklistTypesWithMessages());
        model.addAttribute("folderTypes", getFolderTypesWithMessages());
        model.addAttribute("documentTypes", getDocumentTypesWithMessages());
    }

    /**
     * Builds id/label pairs for the fixed constants, using the enum name as the id and the
     * localized message of its label key as the text. A constant not listed here does not appear
     * in the form.
     */
    private List getDocumentTypesWithMessages() {
        return Arrays.asList(
                new IdLabel(DocumentType.STATIC.name(), MessageUtils.getMessage(DocumentType.STATIC.getLabel())),
                new IdLabel(DocumentType.DYNAMIC.name(), MessageUtils.getMessage(DocumentType.DYNAMIC.getLabel()))
        );
    }

    private List getChecklistTypesWithMessages() {
        return Arrays.asList(
                new IdLabel(ChecklistType.ONBOARDING.name(), MessageUtils.getMessage(ChecklistType.ONBOARDING.getLabel())),
                new IdLabel(ChecklistType.OFFBOARDING.name(), MessageUtils.getMessage(ChecklistType.OFFBOARDING.getLabel()))
        );
    }

    private List getFolderTypesWithMessages() {
        return Arrays.asList(
                new IdLabel(FolderType.ENTRY.name(), MessageUtils.getMessage(FolderType.ENTRY.getLabel())),
                new IdLabel(FolderType.PRE_ENTRY.name(), MessageUtils.getMessage(FolderType.PRE_ENTRY.getLabel())),
                new IdLabel(FolderType.DEPARTURE.name(), MessageUtils.getMessage(FolderType.DEPARTURE.getLabel()))
        );
    }

    public DocumentController(DocumentService documentService,
                              CategoryService categoryService,
                              UniversalFieldTransformer universalFieldTransformer,
                              CommonRepository commonRepository) {
        this.documentService = documentService;
        this.categoryService = categoryService;
        this.universalFieldTransformer = universalFieldTransformer;
        this.commonRepository = commonRepository;
    }
}
