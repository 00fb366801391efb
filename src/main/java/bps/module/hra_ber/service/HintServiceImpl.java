/*
 * Supplies autocomplete suggestions as id/label pairs. The four master-data lookups all go through
 * commonMDSearch. It asks CommonRepository for entities of one class, left-joined to their titles
 * in one language, optionally filtered by the search term and by the deleted flag, and maps each
 * hit to its id and title. Workflow-action hints do not touch the repository. They are built from
 * the enum constants and their localized labels and filtered in memory.
 */
package bps.module.hra_ber.service;

import bps.core.model.DBEntity;
import bps.core.model.Titled;
import bps.core.repository.CommonRepository;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.repository.common.Join;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.core.util.StringUtils;
import bps.module.hra_ber.model.WorkflowAction;
import bps.module.hra_ber.model.master.Category;
import bps.module.hra_ber.model.master.Company;
import bps.module.hra_ber.model.master.JobProfile;
import bps.module.hra_ber.model.master.Seniority;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HintServiceImpl implements HintService {
	@Autowired
	private CommonRepository commonRepository;

	/**
	 * A null language becomes "EN", and every language is upper-cased because it is compared with
	 * the key of the titles map through index(t); "de" becomes "DE". Every class passed here must
	 * implement Titled, or the cast in the mapping fails.
	 */
	private List<IdLabel> commonMDSearch(Class<? extends DBEntity> clazz, String term,
			int limit, String lang, boolean deleted) {
		if (lang == null) {
			lang = "EN";
		}
		lang = lang.toUpperCase();

		// The two queries differ only in the extra condition deleted = false, which applies when
		// deleted entities are not wanted.
		if (!deleted) {
			return commonRepository
					.all(clazz,
							new Filter().join(Join.joinLeft("titles", "t").on(Condition.equal("index(t)", lang)))
									.where(Condition.anywhere("t", term).ifNotEmpty(),
											Condition.equal("deleted", false)),
							"t", true, 0, limit)
					.stream().map(entity -> new IdLabel(entity.getId() + "", ((Titled) entity).getTitle()))
					.collect(Collectors.toList());
		} else {
			return commonRepository
					.all(clazz,
							new Filter().join(Join.joinLeft("titles", "t").on(Condition.equal("index(t)", lang)))
									.where(Condition.anywhere("t", term).ifNotEmpty()),
							"t", true, 0, limit)
					.stream().map(entity -> new IdLabel(entity.getId() + "", ((Titled) entity).getTitle()))
					.collect(Collectors.toList());
		}
	}

	/**
	 * This overload always excludes deleted entities.
	 */
	private List<IdLabel> commonMDSearch(Class<? extends DBEntity> clazz, String term, int limit,
			String lang) {
		return commonMDSearch(clazz, term, limit, lang, false);
	}

	@Override
	public List<IdLabel> jobProfiles(String term, int limit, String lang, boolean deleted) {
		return commonMDSearch(JobProfile.class, term, limit, lang, deleted);
	}

	@Override
	public List<IdLabel> companies(String term, int limit, String lang, boolean deleted) {
		return commonMDSearch(Company.class, term, limit, lang, deleted);
	}

	@Override
	public List<IdLabel> seniorities(String term, int limit, String lang, boolean deleted) {
		return commonMDSearch(Seniority.class, term, limit, lang, deleted);
	}

	@Override
	public List<IdLabel> categories(String term, int limit, String lang, boolean deleted) {
		return commonMDSearch(Category.class, term, limit, lang, deleted);
	}

	@Override
	public List<IdLabel> actions(String term) {
		List<IdLabel> result = new ArrayList<>();
		for (WorkflowAction.Type type : WorkflowAction.Type.values()) {
			// The label is looked up twice: first under "hra_ber.workflow_action." followed by the
			// enum name, and then the text that lookup returns is itself used as a message key.
			String label = MessageUtils.getMessage(MessageUtils.getMessage("hra_ber.workflow_action." + type));
			// Matching is a case-insensitive substring test, so an empty term keeps every type.
			// The id of each hint is the enum constant name.
			if (StringUtils.isEmpty(term) || label.toLowerCase().contains(term.toLowerCase())) {
				result.add(new IdLabel(type.name(), label));
			}
		}
		return result;
	}
}
