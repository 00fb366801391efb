package bps.module.hra_ber.model.master;

/**
 * Folder stage a document belongs to. Each label is a message key, not display text.
 */
public enum FolderType{
	
	ENTRY("hra_ber.folder.type.entry"),
	PRE_ENTRY("hra_ber.folder.type.pre_entry"),
	DEPARTURE("hra_ber.folder.type.departure");
	
	
	private String label;
	
	private FolderType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
	
	
}
