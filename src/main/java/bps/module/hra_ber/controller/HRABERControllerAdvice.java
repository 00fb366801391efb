/*
 * Adds four option lists to the model of every handler in the hra_ber controller package. Three
 * lists come from enums, with each id taken from the constant name and each label looked up as a
 * message under a fixed key prefix. The fourth list is a sorted list of languages read from the
 * repository.
 */
package bps.module.hra_ber.controller;

import bps.core.repository.CommonRepository;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.Language;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ModelAttribute;

@ControllerAdvice(basePackages = "bps.module.hra_ber.controller")
public class HRABERControllerAdvice {
  
  @Autowired
  private CommonRepository commonRepository;
  
  @ModelAttribute("GENDERS")
  public List<IdLabel> genders() {
    // Keeps enum declaration order. Each constant needs a message under "hra_ber.gender." plus its
    // toString, for example "hra_ber.gender.MALE" if such a constant exists.
    return Arrays.stream(Folder.Gender.values())
        .map(s -> new IdLabel(s.name(), MessageUtils.getMessage("hra_ber.gender." + s.toString())))
        .collect(Collectors.toList());
  }
  
  @ModelAttribute("FOLDER_STATUSES")
  public List<IdLabel> folderStatuses() {
    return Arrays.stream(Folder.Status.values())
        .map(s -> new IdLabel(s.name(), MessageUtils.getMessage("hra_ber.folder.status." + s.toString())))
        .collect(Collectors.toList());
  }
  
  @ModelAttribute("PROCESSES")
  public List<IdLabel> processes() {
    return Arrays.stream(ChecklistType.values())
        .map(s -> new IdLabel(s.name(), MessageUtils.getMessage("hra_ber.process." + s.toString())))
        .collect(Collectors.toList());
  }
  
  @ModelAttribute("LANGUAGES")
  public List<IdLabel> languages() {
    // Requests only languages whose deleted flag is false. Each id is turned into a string and the
    // title becomes the label, and the list is then sorted by label, unlike the enum lists above.
    return commonRepository.all(
        Language.class,
        new Filter()
            .where(
                Condition.equal("deleted", false)
            ),
        null,
        true,
        0,
        100).stream().map(language -> new IdLabel(language.getId() + "", language.getTitle())).sorted(Comparator.comparing(IdLabel::getLabel)).collect(Collectors.toList());
  }
}
