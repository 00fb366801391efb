/*
 * Serves the admin pages for the language master list: a filtered list, an add page that offers
 * languages known to the Java runtime, a save that stores the chosen ISO codes, and a delete.
 * Unlike the other master controllers, it has no edit or view page. A save creates Language
 * records only from the posted codes. The list filter lives in the session under FILTER_NAME until
 * reset clears it.
 */
package bps.module.hra_ber.controller.master;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.filter.LanguageFilter;
import bps.module.hra_ber.model.master.Language;
import bps.module.hra_ber.service.master.LanguageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/hra_ber/master/language")
@PreAuthorize("hasRole('HRA_ADMIN')")
@SessionAttributes(names = LanguageController.FILTER_NAME)
public class LanguageController {

    static final String FILTER_NAME =  "HRA_BER_LANGUAGE_FILTER";

    private final LanguageService languageService;

    @ModelAttribute(FILTER_NAME)
    public LanguageFilter filter() {
        return new LanguageFilter();
    }

    @RequestMapping("/list")
    public String list(@DefaultOrder(name = "language_table", order = "iso2Code") Table<Language> table,
                       @ModelAttribute(FILTER_NAME) LanguageFilter languageFilter) {
        languageService.list(table, languageFilter);
        return "hra_ber/master/language/list";
    }

    @RequestMapping(value = "/list", params = "reset")
    public String reset(SessionStatus sessionStatus) {
        // Clears the stored filter, and the redirect then starts the list with a new one.
        sessionStatus.setComplete();
        return "redirect:/hra_ber/master/language/list";
    }

    @RequestMapping("/add")
    public String add(Model model) {
        model.addAttribute("languages", getLanguages());
        // The page starts with no codes selected.
        model.addAttribute("codes", new ArrayList());
        return "hra_ber/master/language/add";
    }

    @RequestMapping(value = "/add", params = "save", method = RequestMethod.POST)
    public String save(@RequestParam(required = false, value = "codes[]") List<String> codes,
                       Model model,
                       RedirectAttributes ra,
                       User user) throws BPException {

        if (codes != null) {
            // Each posted code becomes a new Language with only iso2Code set. The results are
            // gathered into a Set before one saveAll call.
            Set<Language> languages = codes.stream().map(code -> {
                Language language = new Language();
                language.setIso2Code(code);
                return language;
            }).collect(Collectors.toSet());

            languageService.saveAll(languages);
        }

        return "redirect:/hra_ber/master/language/list";
    }

    @RequestMapping(value = "/{id}/delete", method = RequestMethod.POST)
    public String delete(@PathVariable("id") long id, User user,
                         RedirectAttributes ra) {

        String entryName = MessageUtils.getMessage("hra_ber.language");
        String entryNameCapitalized =
                Character.toUpperCase(entryName.charAt(0)) + entryName.substring(1);
        try {
            Language language = languageService.get(id);
            languageService.delete(id, user);
            ra.addFlashAttribute("flasherror",
                    MessageUtils.getMessage("messages.deleted", entryNameCapitalized, language.getTitle()));
        } catch (BPException e) {
            ra.addFlashAttribute("flasherror", e.getMessage());
        }

        return "redirect:/hra_ber/master/language/list";
    }

    private List getLanguages() {
        ArrayList<IdLabel> result = new ArrayList<>();
        // Adds one entry per runtime locale, so a language shared by several locales appears once
        // for each of them. The id is the language code, and the label is that language's name in
        // the current request locale.
        for (Locale l: Locale.getAvailableLocales()) {
            result.add(new IdLabel(l.getLanguage(), l.getDisplayLanguage(LocaleContextHolder.getLocale())));
        }
        return result;
    }

    public LanguageController(LanguageService languageService) {
        this.languageService = languageService;
    }
}
