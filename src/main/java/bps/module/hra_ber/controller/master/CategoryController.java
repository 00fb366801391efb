/*
 * Serves the admin screens that list, create, edit, view and delete categories under
 * /hra_ber/master/category, and only the HRA_ADMIN role may use them. The list filter is kept in
 * the HTTP session through @SessionAttributes, so list requests reuse it until reset clears it.
 * Form views go through prepareModel, which adds the category and the localized allocation
 * choices. Save and delete call CategoryService with the logged-in user and report the result as a
 * flash attribute after redirecting to the list.
 */
package bps.module.hra_ber.controller.master;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.filter.CategoryFilter;
import bps.module.hra_ber.model.master.Category;
import bps.module.hra_ber.model.master.CategoryAllocations;
import bps.module.hra_ber.service.master.CategoryService;

import java.util.Arrays;
import java.util.List;

import javax.validation.Valid;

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

@Controller
@RequestMapping("/hra_ber/master/category")
@PreAuthorize("hasRole('HRA_ADMIN')")
@SessionAttributes(names = CategoryController.FILTER_NAME)
public class CategoryController {

    final static String FILTER_NAME = "HRA_BER_CATEGORY_FILTER";

    private final CategoryService categoryService;

    /**
     * Spring calls this only when no filter is already stored, so an empty filter appears on the
     * first list visit and after a reset.
     */
    @ModelAttribute(FILTER_NAME)
    public CategoryFilter filter() {
        return new CategoryFilter();
    }

    @RequestMapping("/list")
    public String list(@DefaultOrder(order = "title", name = "category_table") Table<Category> table,
                       @ModelAttribute(FILTER_NAME) CategoryFilter categoryFilter,
                       Model model) {
        categoryService.list(table, categoryFilter);
        model.addAttribute("allocations", getAllocations());
        return "hra_ber/master/category/list";
    }

    /**
     * The reset parameter makes this mapping more specific than plain /list, so this one wins when
     * reset is present. setComplete drops the stored filter, and the redirected list then builds a
     * fresh one.
     */
    @RequestMapping(value = "/list", params = {"reset"})
    public String reset(SessionStatus sessionStatus) {
        sessionStatus.setComplete();
        return "redirect:/hra_ber/master/category/list";
    }

    @RequestMapping("/add")
    public String add(Model model) {
        prepareModel(model, new Category());
        return "hra_ber/master/category/add";
    }

    @RequestMapping("{id}/edit")
    public String edit(@PathVariable("id") long id,
                       Model model) throws BPException {
        prepareModel(model, categoryService.get(id));
        return "hra_ber/master/category/edit";
    }

    @RequestMapping("{id}/view")
    public String view(@PathVariable("id") long id,
                       Model model) throws BPException {
        prepareModel(model, categoryService.get(id));
        return "hra_ber/master/category/view";
    }

    /**
     * saves category but redirects only when there are no validation errors. When there are errors page with form is displayed again
     */
    @RequestMapping(value = {"/add",
            "/{id}/edit"}, params = {"save"}, method = RequestMethod.POST)
    public String save(@Valid @ModelAttribute("category") Category category, BindingResult br,
                       Model model, RedirectAttributes ra, User loggedUser
    ) throws BPException {
        // @Valid has already put any errors into br, which must directly follow the validated
        // argument. isNew is read before save so that the message reflects the submitted state.
        if (!br.hasErrors()) {
            String message = category.isNew() ? "hra_ber.created" : "hra_ber.updated";
            categoryService.save(category, loggedUser);
            ra.addFlashAttribute("flashmessage", MessageUtils.getMessage(message, new Object[]{MessageUtils.getMessage("hra_ber.category") + " " + category.getTitle()}));
            return "redirect:/hra_ber/master/category/list";
        }
        // On errors the form is shown again with allocations reloaded: the add page for a new
        // category and the edit page otherwise.
        prepareModel(model, category);
        return "hra_ber/master/category/" + (category.isNew() ? "add" : "edit");
    }

    /**
     * delete
     */
    @RequestMapping(value = "/{id}/delete", method = RequestMethod.POST)
    public String delete(@PathVariable("id") long id, User loggedUser, RedirectAttributes ra) {
        // The first letter of the localized entity name is upper-cased. The category is fetched
        // before deletion so its title is still available for the message. A BPException from
        // either call flashes its own text instead, under the same flasherror key.
        String entityName = MessageUtils.getMessage("hra_ber.category");
        entityName = Character.toUpperCase(entityName.charAt(0)) + entityName.substring(1);
        try {
            Category category = categoryService.get(id);
            categoryService.delete(id, loggedUser);
            ra.addFlashAttribute("flasherror", MessageUtils.getMessage("messages.deleted", new Object[]{entityName, category.getTitle()}));
        } catch (BPException e) {
            ra.addFlashAttribute("flasherror", e.getMessage());
        }
        return "redirect:/hra_ber/master/category/list";
    }

    private void prepareModel(Model model, Category category) {
        model.addAttribute("category", category);
        model.addAttribute("allocations", getAllocations());
    }

    /**
     * Builds id/label pairs, DOCUMENTS first and INVENTORY second. Each id is the enum constant
     * name, and each label is the constant's message key resolved through MessageUtils.
     */
    private List getAllocations() {
        return Arrays.asList(new IdLabel(CategoryAllocations.DOCUMENTS.name(), MessageUtils.getMessage(CategoryAllocations.DOCUMENTS.getLabel())),
                new IdLabel(CategoryAllocations.INVENTORY.name(), MessageUtils.getMessage(CategoryAllocations.INVENTORY.getLabel())));
    }

    /**
     * CategoryService arrives through this constructor and is held in a final field.
     */
    public CategoryController(CategoryService categoryService) {
        this.categoryService = categoryService;
    }
}
