package bps.module.hra_ber.model.master;

/**
 * Whether a document is a fixed file or generated from a template. Each label is a message key,
 * not display text.
 */
public enum DocumentType{
	
	STATIC("hra_ber.document_type.static"),
	DYNAMIC("hra_ber.document_type.dynamic");
	
	
	private String label;
	
	private DocumentType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
	
	
}
