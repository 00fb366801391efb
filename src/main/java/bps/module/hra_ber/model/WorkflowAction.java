/*
 * Persists one step of a folder's workflow: the step's type and status, who it is assigned to and
 * who performed it, a row of nullable yes/no flags, and the documents and inventory items attached
 * to it. The copy constructor builds a follow-up step from an earlier one. It carries over the
 * folder, type, flags and fresh copies of every attached ActionDocument and ActionInventory row,
 * while status starts again at ACTIVE and the perform date stays unset. Both title methods turn
 * the type's constant name into a message key for MessageUtils. Entity lifecycle callbacks are
 * registered with WorkflowActionListener.
 */
package bps.module.hra_ber.model;

import bps.core.model.DBPermanentEntity;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.model.listener.WorkflowActionListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

@Entity
@EntityListeners(WorkflowActionListener.class)
public class WorkflowAction extends DBPermanentEntity {
	/**
	 * Stored by constant name (EnumType.STRING), so renaming a constant leaves rows holding the
	 * old name unreadable, while reordering constants is harmless.
	 */
	public enum Status {
		ACTIVE,
		CANCELLED,
		FINISHED;
	}
	
	/**
	 * Also stored by name, and each name doubles as the suffix of a message key, so a new constant
	 * needs a matching hra_ber.workflow_action.<NAME> message and a rename breaks both stored rows
	 * and the key.
	 */
	public enum Type {
		CREATE,
		PRE_ENTRY,
		SCAN,
		INVENTORY_ORDER,
		INVENTORY_CONFIRMATION,
		ADMINISTRATION,
		FINALIZING,
		POST_ENTRY,
		UPDATE_PI,
		UPDATE_EI,
		UPDATE_WI,
		UPDATE_MI,
		CREATE_DEPARTURE,
		SEND_DEPARTURE,
		SCAN_DEPARTURE,
        UPDATE_DI,
        UPDATE_SI;
		
		/**
		 * Builds the key from name(), e.g. SCAN gives hra_ber.workflow_action.SCAN.
		 */
		public String getTitle(){
			return MessageUtils.getMessage("hra_ber.workflow_action."+name());
		}
	}
	
	@ManyToOne
	private Folder folder;
	
	@OneToOne
	private User assignedTo;
	
	@OneToOne 
	private User performedBy;
	
	private Date performDate;
	
	@Enumerated(EnumType.STRING)
	private Status status = Status.ACTIVE;
	
	@Enumerated(EnumType.STRING)
	private Type type;
	
	@OneToMany(mappedBy = "workflowAction")
	private List<ActionDocument> actionDocuments = new ArrayList<>();
	
	@OneToMany(mappedBy = "workflowAction")
	private List<ActionInventory> actionInventory = new ArrayList<>();
	
	/**
	 * Nullable Boolean flags, so null, false and true are three distinct states; the copy
	 * constructor passes a null through unchanged.
	 */
	private Boolean ahv;
    private Boolean pk;
    private Boolean fak;
    private Boolean news;
    private Boolean topbau;
    private Boolean topbauNo;
    private Boolean departmentInformed;
    private Boolean photo;
    /**
     * The copy constructor copies this reference as is, unlike assignedTo and performedBy, which
     * take the new user.
     */
    @OneToOne
    private User transferToEPDUser;
    private Boolean ptopbau;
    private Boolean aa;
    private Boolean ai;
    private Boolean pka;
    private Boolean pkeag;
    private Boolean faka;
    private Boolean bbn;
    private Boolean arbeiteg;
    private Boolean me;
    private Boolean gaa;
    
    /**
     * Concatenates the Type itself, whose toString() equals name() since Type does not override
     * it, so this yields the same key as type.getTitle(); with no type set the key ends in "null".
     */
    public String getTitle(){
    	return MessageUtils.getMessage("hra_ber.workflow_action."+type);
    }

	public WorkflowAction(){}
	
	/**
	 * Builds the next step from wa for user, who becomes both assignee and performer. New child
	 * objects point at this action but share wa's Document, Inventory and generated-document
	 * references, and nothing here persists them.
	 */
	public WorkflowAction(WorkflowAction wa, User user){
		setFolder(wa.getFolder());
		setAssignedTo(user);
		setPerformedBy(user);
		setType(wa.getType());
		setAhv(wa.getAhv());
		setPk(wa.getPk());
		setFak(wa.getFak());
		setNews(wa.getNews());
		setTopbau(wa.getTopbau());
		setTopbauNo(wa.getTopbauNo());
		setDepartmentInformed(wa.getDepartmentInformed());
		setPhoto(wa.getPhoto());
		setTransferToEPDUser(wa.getTransferToEPDUser());
		setPtopbau(wa.getPtopbau());
		setAa(wa.getAa());
		setAi(wa.getAi());
		setPka(wa.getPka());
		setPkeag(wa.getPkeag());
		setFaka(wa.getFaka());
		setBbn(wa.getBbn());
		setArbeiteg(wa.getArbeiteg());
		setMe(wa.getMe());
		setGaa(wa.getGaa());
		// Iterates wa's lists directly, so a wa whose list was set to null throws
		// NullPointerException; this object's own lists come from the field initialisers.
		for(ActionDocument ad : wa.getActionDocuments()){
			ActionDocument newAD = new ActionDocument();
			newAD.setWorkflowAction(this);
			newAD.setDocument(ad.getDocument());
			newAD.setChecked(ad.getChecked());
			newAD.setGeneratedDocument(ad.getGeneratedDocument());
			newAD.setGenerationDate(ad.getGenerationDate());
			newAD.setLanguage(ad.getLanguage());
			getActionDocuments().add(newAD);
		}
		// Each copied inventory row keeps its selection, comment, sent, checklist and ordered
		// state.
		for(ActionInventory inv : wa.getActionInventory()){
			ActionInventory newAI = new ActionInventory();
			newAI.setWorkflowAction(this);
			newAI.setSelected(inv.getSelected());
			newAI.setInventory(inv.getInventory());
            newAI.setComment(inv.getComment());
			newAI.setInventorySent(inv.getInventorySent());
            newAI.setOnChecklist(inv.getOnChecklist());
            newAI.setOrdered(inv.getOrdered());
			getActionInventory().add(newAI);
		}
	}

	// Getter
	public Folder getFolder() {
		return folder;
	}
	
	public User getAssignedTo() {
		return assignedTo;
	}

	public User getPerformedBy() {
		return performedBy;
	}

	public Date getPerformDate() {
		return performDate;
	}

	public Status getStatus() {
		return status;
	}

	public Type getType() {
		return type;
	}


	public List<ActionDocument> getActionDocuments() {
		return actionDocuments;
	}

	public List<ActionInventory> getActionInventory() {
		return actionInventory;
	}

	public Boolean getAhv() {
        return ahv;
    }

    public Boolean getPk() {
        return pk;
    }

    public Boolean getFak() {
        return fak;
    }

    public Boolean getNews() {
        return news;
    }

    public Boolean getTopbau() {
        return topbau;
    }

    public Boolean getTopbauNo() {
		return topbauNo;
	}

    public Boolean getDepartmentInformed() {
        return departmentInformed;
    }

    public Boolean getPhoto() {
        return photo;
    }

    public User getTransferToEPDUser() {
        return transferToEPDUser;
    }
    
    public Boolean getPtopbau() {
        return ptopbau;
    }

    public Boolean getAa() {
        return aa;
    }

    public Boolean getAi() {
        return ai;
    }

    public Boolean getPka() {
        return pka;
    }

    public Boolean getPkeag() {
        return pkeag;
    }

    public Boolean getFaka() {
        return faka;
    }

    public Boolean getBbn() {
        return bbn;
    }

    public Boolean getArbeiteg() {
        return arbeiteg;
    }

    public Boolean getMe() {
        return me;
    }

    public Boolean getGaa() {
        return gaa;
    }

    //Setter
	public void setFolder(Folder folder) {
		this.folder = folder;
	}

	public void setAssignedTo(User assignedTo) {
		this.assignedTo = assignedTo;
	}

	public void setPerformedBy(User performedBy) {
		this.performedBy = performedBy;
	}

	public void setPerformDate(Date performDate) {
		this.performDate = performDate;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Replaces the list object outright; later adds through getActionDocuments() go into whatever
	 * list is set here.
	 */
	public void setActionDocuments(List<ActionDocument> actionDocuments) {
		this.actionDocuments = actionDocuments;
	}

	public void setActionInventory(List<ActionInventory> actionInventory) {
		this.actionInventory = actionInventory;
	}
	
	public void setAhv(Boolean ahv) {
        this.ahv = ahv;
    }

    public void setPk(Boolean pk) {
        this.pk = pk;
    }

    public void setFak(Boolean fak) {
        this.fak = fak;
    }

    public void setNews(Boolean news) {
        this.news = news;
    }

    public void setTopbau(Boolean topbau) {
        this.topbau = topbau;
    }

    public void setTopbauNo(Boolean topbauNo) {
		this.topbauNo = topbauNo;
	}

    public void setDepartmentInformed(Boolean departmentInformed) {
        this.departmentInformed = departmentInformed;
    }

    public void setPhoto(Boolean photo) {
        this.photo = photo;
    }

    public void setTransferToEPDUser(User transferToEPDUser) {
        this.transferToEPDUser = transferToEPDUser;
    }
    
    public void setPtopbau(Boolean ptopbau) {
        this.ptopbau = ptopbau;
    }

    public void setAa(Boolean aa) {
        this.aa = aa;
    }

    public void setAi(Boolean ai) {
        this.ai = ai;
    }

    public void setPka(Boolean pka) {
        this.pka = pka;
    }

    public void setPkeag(Boolean pkeag) {
        this.pkeag = pkeag;
    }

    public void setFaka(Boolean faka) {
        this.faka = faka;
    }

    public void setBbn(Boolean bbn) {
        this.bbn = bbn;
    }

    public void setArbeiteg(Boolean arbeiteg) {
        this.arbeiteg = arbeiteg;
    }

    public void setMe(Boolean me) {
        this.me = me;
    }

    public void setGaa(Boolean gaa) {
        this.gaa = gaa;
    } 
}
