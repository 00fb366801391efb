<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/open_folders/forms.ftl" as f>
<#assign url = rc.contextPath + "/hra_ber/open_folders/" + folder.id?c>
<@layout.page title=rc.getMessage("hra_ber.reassign") + ": " + action.title>
<p>${folder.firstName} ${folder.lastName} - ${action.title}, ${rc.getMessage("hra_ber.assigned_to")}: ${(action.assignedTo.nameLF)!}</p>
<form method="post" action="${url}/${action.id?c}/reassign" data-json>
  <label>${rc.getMessage("hra_ber.assign_to")} <@f.picker name="assignTo" hint="users.json?onlyHRA=true" value=(action.assignedTo.id?c)!"" label=(action.assignedTo.nameLF)!""/></label>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <a href="${url}/view">${rc.getMessage("hra_ber.overview")}</a>
</form>
<@f.pickerScript/>
</@layout.page>
