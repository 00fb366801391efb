package bps.module.hra_ber.model.listener;

import bps.core.application.ApplicationContextProvider;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.WorkflowAction;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

public class WorkflowActionListener {

    /**
     * Updates the folder's assignee summary: the creator for new folders,
     * otherwise the assignees of all active actions, comma separated.
     */
    @PrePersist
    @PreUpdate
    public void saveAssignedTo(WorkflowAction action) {
        Folder folder = action.getFolder();
        if (folder == null) {
            return;
        }
        EntityManager em = ApplicationContextProvider.getBean(EntityManager.class);
        String assignedTo = "";
        if (folder.getStatus() == Folder.Status.NEW && folder.getCreatedBy() != null) {
            assignedTo = folder.getCreatedBy().getNameLF();
        } else if (folder.getActions() != null) {
            List<WorkflowAction> actions = new ArrayList<>(folder.getActions());
            // A newly saved action may not be in the folder's collection yet, so add it to count
            // its assignee, without listing it twice.
            if (!actions.contains(action)) {
                actions.add(action);
            }
            for (WorkflowAction wa : actions) {
                if (wa.getStatus() == WorkflowAction.Status.ACTIVE && wa.getAssignedTo() != null) {
                    // Separators go only between names. With no active assigned action, the
                    // summary is cleared to empty.
                    if (!"".equals(assignedTo)) {
                        assignedTo += ", ";
                    }
                    assignedTo += wa.getAssignedTo().getNameLF();
                }
            }
        }
        // Only a detached folder is merged: merging the managed one would replace the new,
        // still transient actions in its list with empty copies. Keep the action and the summary
        // on the managed instance, so the change is tracked.
        if (!em.contains(folder)) {
            folder = em.merge(folder);
        }
        action.setFolder(folder);
        folder.setAssignedTo(assignedTo);
    }

}
