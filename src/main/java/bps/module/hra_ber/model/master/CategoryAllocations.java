/*
 * Lists the two allocation kinds a Category can take, each carrying its label's message key.
 */
package bps.module.hra_ber.model.master;

public enum CategoryAllocations{
	
	DOCUMENTS("hra_ber.category.allocation.documents"),
	INVENTORY("hra_ber.category.allocation.inventory");
	
	
	private String label;
	
	private CategoryAllocations(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
	
	
}
