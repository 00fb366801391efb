package bps.module.hra_ber.model.master;

/**
 * Process a checklist belongs to. Each label is a message key, not display text; the name is
 * used in lower case in URLs and view names.
 */
public enum ChecklistType{
	
	ONBOARDING("hra_ber.checklist_type.onboarding", "Onboarding"),
	OFFBOARDING("hra_ber.checklist_type.offboarding", "Offboarding");
	
	
	private String label;
	private String name;
	
	private ChecklistType(String label, String name) {
		this.label = label;
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}
	
	
}
