/*
 * Serves the admin pages for inventory master records: a filtered list, add, edit and view forms,
 * a validated save that returns to the list or re-renders the form, and a delete that reports
 * through a flash attribute. The list filter is stored in the session under FILTER_NAME until
 * reset clears it. prepareModel fills the lookup lists that every form page shares. The add and
 * edit pages, including a failed save, also get the placeholders from PlaceholdersService. The
 * InventorySendType form values are converted by a property editor registered in initBinder.
 */
package bps.module.hra_ber.controller.master;

import bps.core.annotation.DefaultOrder;
import bps.core.component.UniversalFieldTransformer;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.filter.InventoryFilter;
import bps.module.hra_ber.model.master.CategoryAllocations;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.Inventory;
import bps.module.hra_ber.model.master.InventorySendType;
import bps.module.hra_ber.service.PlaceholdersService;
import bps.module.hra_ber.service.master.CategoryService;
import bps.module.hra_ber.service.master.InventoryService;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/hra_ber/master/inventory")
@PreAuthorize("hasRole('HRA_ADMIN')")
@SessionAttributes(names = InventoryController.FILTER_NAME)
public class InventoryController {

    static final String FILTER_NAME =  "HRA_BER_INVENTORY_FILTER";

    private final InventoryService inventoryService;

    private final CategoryService categoryService;

    private final UniversalFieldTransformer universalFieldTransformer;

    private final PlaceholdersService placeholdersService;

    @InitBinder
    protected void initBinder(HttpServletRequest request, ServletRequestDataBinder binder) {
        // Lets form strings bind to InventorySendType fields using the editor from
        // UniversalFieldTransformer. Without it, binding a send type from the request would have
        // no converter from this class.
        binder.registerCustomEditor(InventorySendType.class,
                universalFieldTransformer.getPropertyEditor(InventorySendType.class));
    }

    @ModelAttribute(FILTER_NAME)
    public InventoryFilter filter() {
        return new InventoryFilter();
    }

    @RequestMapping("/list")
    public String list(@DefaultOrder(name = "inventory_table", order = "title") Table<Inventory> table,
                       @ModelAttribute(FILTER_NAME) InventoryFilter inventoryFilter,
                       Model model) {
        inventoryService.list(table, inventoryFilter);
        // Unlike the document list, this one gets the localized IdLabel pairs.
        model.addAttribute("checklistTypes", getChecklistTypesWithMessages());
        model.addAttribute("categories",
                categoryService.listByAllocation(CategoryAllocations.INVENTORY));
        return "hra_ber/master/inventory/list";
    }

    @RequestMapping(value = "/list", params = "reset")
    public String reset(SessionStatus sessionStatus) {
        // Clears the session attributes, including the stored filter. The redirect then rebuilds
        // the list with a fresh filter.
        sessionStatus.setComplete();
        return "redirect:/hra_ber/master/inventory/list";
    }

    @RequestMapping("/add")
    public String add(Model model) {
        prepareModel(model, new Inventory());
        // The add and edit pages need the available placeholders, but view does not receive them.
        model.addAttribute("placeholders", placeholdersService.getAvailablePlaceholders());
        return "hra_ber/master/inventory/add";
    }

    @RequestMapping("{id}/edit")
    public String edit(@PathVariable("id") long id, Model model) throws BPException {
        prepareModel(model, inventoryService.get(id));
        model.addAttribute("placeholders", placeholdersService.getAvailablePlaceholders());
        return "hra_ber/master/inventory/edit";
    }

    @RequestMapping("{id}/view")
    public String view(@PathVariable("id") long id, Model model) throws BPException {
        prepareModel(model, inventoryService.get(id));
        return "hra_ber/master/inventory/view";
    }

    @RequestMapping(value = {"/add", "/{id}/edit"}, params = "save", method = RequestMethod.POST)
    public String save(@Valid @ModelAttribute("inventory") Inventory inventory,
                       BindingResult br,
                       Model model,
                       RedirectAttributes ra,
                       User user) throws BPException {
        if (!br.hasErrors()) {
            // The message key is chosen before save is called, so it reflects whether the
            // submitted record was new.
            String message = inventory.isNew() ? "hra_ber.created" : "hra_ber.updated";

            inventoryService.save(inventory, user);
            // The flash text is the created or updated message with one argument: the localized
            // inventory name, a space, and the title. For a title "Laptop", that argument is the
            // name followed by " Laptop".
            ra.addFlashAttribute("flashmessage", MessageUtils.getMessage(
                    message, MessageUtils.getMessage("hra_ber.inventory") + " " + inventory.getTitle()));

            return "redirect:/hra_ber/master/inventory/list";
        }
        // On errors the same invalid object goes back to the form with all lookups refilled. The
        // view is add for a new record and edit otherwise.
        prepareModel(model, inventory);
        model.addAttribute("placeholders", placeholdersService.getAvailablePlaceholders());
        return "hra_ber/master/inventory/" + (inventory.isNew() ? "add" : "edit");
    }

    @RequestMapping(value = "/{id}/delete", method = RequestMethod.POST)
    public String delete(@PathVariable("id") long id, User user,
                         RedirectAttributes ra) {

        String entryName = MessageUtils.getMessage("hra_ber.inventory");
        // Capitalizes the first letter of the localized name, which therefore must not be empty.
        String entryNameCapitalized =
                Character.toUpperCase(entryName.charAt(0)) + entryName.substring(1);
        try {
            // The record is loaded before deletion so that its title can go into the message.
            Inventory inventory = inventoryService.get(id);
            inventoryService.delete(id, user);
            ra.addFlashAttribute("flasherror",
                    MessageUtils.getMessage("messages.deleted", entryNameCapitalized, inventory.getTitle()));
        } catch (BPException e) {
            // A failure while loading or deleting turns into a flash message, and the list
            // redirect still happens.
            ra.addFlashAttribute("flasherror", e.getMessage());
        }

        return "redirect:/hra_ber/master/inventory/list";
    }

    private void prepareModel(Model model, Inventory inventory) {
        model.addAttribute("inventory", inventory);
        model.addAttribute("categories",
                categoryService.listByAllocation(CategoryAllocations.INVENTORY));
        model.addAttribute("users", universalFieldTransformer.getLabels(User.class));
        model.addAttribute("checklistTypes", getChecklistTypesWithMessages());
    }
    /**
     * Localized pairs for the two checklist types, with the enum name as the id. Only these two
     * constants are offered.
     */
    private List getChecklistTypesWithMessages() {
        return Arrays.asList(
                new IdLabel(ChecklistType.ONBOARDING.name(), MessageUtils.getMessage(ChecklistType.ONBOARDING.getLabel())),
                new IdLabel(ChecklistType.OFFBOARDING.name(), MessageUtils.getMessage(ChecklistType.OFFBOARDING.getLabel()))
        );
    }

    public InventoryController(InventoryService inventoryService,
                               CategoryService categoryService,
                               UniversalFieldTransformer universalFieldTransformer,
                               PlaceholdersService placeholdersService) {
        this.inventoryService = inventoryService;
        this.categoryService = categoryService;
        this.universalFieldTransformer = universalFieldTransformer;
        this.placeholdersService = placeholdersService;
    }
}
