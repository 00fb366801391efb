package bps.module.hra_ber.controller;

import bps.core.repository.CommonRepository;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.repository.common.Join;
import bps.core.util.IdLabel;
import bps.core.util.ObjectUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.constants.Permissions;
import bps.module.hra_ber.service.HintService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Autocomplete endpoints for any of the three module roles. Each returns a list of IdLabel pairs.
 */
@Controller
@RequestMapping(value = "hra_ber/hint")
@PreAuthorize(Permissions.Controller.ANY_USER)
public class HintController {


  @Autowired
  private HintService hintService;

  @Autowired
  private CommonRepository commonRepository;

  /**
   * Napovida pro job profily
   *
   * @param term    napoveda
   * @param deleted priznak smazanych zaznamu predavany do hledani
   * @return mapovana data do formatu pro automatic
   */
  @RequestMapping("/job_profiles.json")
  public ResponseEntity<List<IdLabel>> jobProfiles(@RequestParam final String term, @RequestParam(required = false) final Boolean deleted) {
    // Limited to 100 hits and searched in the language of the current request locale. deleted is
    // optional and may be null; it goes through ObjectUtils.toBoolean instead of being unboxed,
    // which would throw NullPointerException.
    return ResponseEntity.ok(hintService.jobProfiles(term, 100, LocaleContextHolder.getLocale().getLanguage(), ObjectUtils.toBoolean(deleted)));
  }

  /**
   * Napovida pro companies
   *
   * @param term    napoveda
   * @param deleted priznak smazanych zaznamu predavany do hledani
   * @return mapovana data do formatu pro automatic
   */
  @RequestMapping("/companies.json")
  public ResponseEntity<List<IdLabel>> companies(@RequestParam final String term, @RequestParam(required = false) final Boolean deleted) {
    return ResponseEntity.ok(hintService.companies(term, 100, LocaleContextHolder.getLocale().getLanguage(), ObjectUtils.toBoolean(deleted)));
  }

  /**
   * Napovida pro seniority
   *
   * @param term    napoveda
   * @param deleted priznak smazanych zaznamu predavany do hledani
   * @return mapovana data do formatu pro automatic
   */
  @RequestMapping("/seniorities.json")
  public ResponseEntity<List<IdLabel>> seniority(@RequestParam final String term, @RequestParam(required = false) final Boolean deleted) {
    return ResponseEntity.ok(hintService.seniorities(term, 100, LocaleContextHolder.getLocale().getLanguage(), ObjectUtils.toBoolean(deleted)));
  }

  /**
   * Napovida pro kategorie
   *
   * @param term    napoveda
   * @param deleted priznak smazanych zaznamu predavany do hledani
   * @return mapovana data do formatu pro automatic
   */
  @RequestMapping("/categories.json")
  public ResponseEntity<List<IdLabel>> categories(@RequestParam final String term, @RequestParam(required = false) final Boolean deleted) {
    return ResponseEntity.ok(hintService.categories(term, 100, LocaleContextHolder.getLocale().getLanguage(), ObjectUtils.toBoolean(deleted)));
  }

  /**
   * Napovida pro akce
   *
   * @param term napoveda
   * @return mapovana data do formatu pro automatic
   */
  @RequestMapping("/actions.json")
  public ResponseEntity<List<IdLabel>> actions(@RequestParam final String term) {
    // Unlike the other hints, this one has no limit, locale or deleted flag.
    return ResponseEntity.ok(hintService.actions(term));
  }

  /**
   * Napovida pro uzivatele podle jmena nebo loginu
   *
   * @param term    napoveda
   * @param onlyHRA true pokud se maji hledat jen uzivatele s pravy modulu
   * @return mapovana data do formatu pro automatic
   */
  @RequestMapping("/users.json")
  public ResponseEntity<List<IdLabel>> users(@RequestParam final String term, @RequestParam(required = false) final Boolean onlyHRA) {
    // The left join yields one row per right, so a user with two rights would appear twice;
    // distinct(true) collapses them. The left join also keeps users without rights when the role
    // condition is off. The name is matched as first+last and last+first, so a term typed in
    // either order matches. Results are sorted by last name, then first name, at most 100.
    final List<User> result = commonRepository.all(
        User.class,
        new Filter()
            .distinct(true)
        .join(Join.joinLeft("rights", "r"))
            .where(
                Condition.equal("deleted", false),
                Filter.or(
                    Condition.anywhere(Condition.concat("firstName", "lastName"), term),
                    Condition.anywhere(Condition.concat("lastName", "firstName"), term),
                    Condition.anywhere("login", term)
                ),
            Condition.in("r.name", Arrays.asList(Permissions.ADMIN, Permissions.MANAGER, Permissions.SUPPORT)).ifValid(() -> ObjectUtils.toBoolean(onlyHRA))
            ),
        "lastName,firstName",
        true,
        0,
        100);

    // The id is sent as a string; the label is the user's name from getNameLF().
    return ResponseEntity.ok(result.stream().map(u -> new IdLabel(u.getId() + "", u.getNameLF())).collect(Collectors.toList()));
  }
}
