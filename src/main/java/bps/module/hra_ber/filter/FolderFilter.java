/*
 * Bundles a template Folder, a User, a list of Folder.Status values and a WorkflowAction.Type,
 * each with a plain getter and setter.
 */
package bps.module.hra_ber.filter;

import bps.module.admin.model.User;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.WorkflowAction;

import java.util.ArrayList;
import java.util.List;

public class FolderFilter {

    /**
     * Starts as a fresh Folder, so getFolder returns non-null unless a caller sets null. That
     * template already carries Folder's defaults, such as status NEW and additionalGreeterChecked
     * false.
     */
    private Folder folder = new Folder();
    private User assignedTo;
    /**
     * Starts empty rather than null. getStatuses returns this same list, so callers can add
     * statuses to it in place.
     */
    private List<Folder.Status> statuses = new ArrayList<>();
    private WorkflowAction.Type openAction;

    public Folder getFolder() {
        return folder;
    }

    public User getAssignedTo() {
        return assignedTo;
    }

    public List<Folder.Status> getStatuses() {
        return statuses;
    }

    public WorkflowAction.Type getOpenAction() {
        return openAction;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public void setAssignedTo(User assignedTo) {
        this.assignedTo = assignedTo;
    }

    public void setStatuses(List<Folder.Status> statuses) {
        this.statuses = statuses;
    }

    public void setOpenAction(WorkflowAction.Type openAction) {
        this.openAction = openAction;
    }
}
