<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/open_folders/forms.ftl" as f>
<#assign filter = HRA_BER_OPEN_FOLDERS_FILTER>
<#assign url = rc.contextPath + "/hra_ber/open_folders">
<@layout.page title=rc.getMessage("hra_ber.menu.open_folders")>
<form method="get" action="${url}/list">
  <label>${rc.getMessage("hra_ber.first_name")} <input name="folder.firstName" value="${filter.folder.firstName}"></label>
  <label>${rc.getMessage("hra_ber.last_name")} <input name="folder.lastName" value="${filter.folder.lastName}"></label>
  <label>${rc.getMessage("hra_ber.company")} <@f.picker name="folder.company" hint="companies.json" value=(filter.folder.company.id?c)!"" label=(filter.folder.company.title)!""/></label>
  <label>${rc.getMessage("hra_ber.jobprofile")} <@f.picker name="folder.jobProfile" hint="job_profiles.json" value=(filter.folder.jobProfile.id?c)!"" label=(filter.folder.jobProfile.title)!""/></label>
  <label>${rc.getMessage("hra_ber.process")}
    <select name="folder.process"><option value=""></option>
      <#list PROCESSES as p><option value="${p.id}"<#if filter.folder.process?? && p.id == filter.folder.process?string> selected</#if>>${p.label}</option></#list>
    </select></label>
  <label>${rc.getMessage("hra_ber.status")}
    <select name="folder.status"><option value=""></option>
      <#list FOLDER_STATUSES as s><#if filter.statuses?seq_contains(s.id)><option value="${s.id}"<#if filter.folder.status?? && s.id == filter.folder.status?string> selected</#if>>${s.label}</option></#if></#list>
    </select></label>
  <label>${rc.getMessage("hra_ber.assigned_to")} <@f.picker name="assignedTo" hint="users.json?onlyHRA=true" value=(filter.assignedTo.id?c)!"" label=(filter.assignedTo.nameLF)!""/></label>
  <label>${rc.getMessage("hra_ber.open_action")}
    <select name="openAction"><option value=""></option>
      <#list ["PRE_ENTRY", "SCAN", "INVENTORY_ORDER", "INVENTORY_CONFIRMATION", "ADMINISTRATION", "FINALIZING", "POST_ENTRY", "SEND_DEPARTURE", "SCAN_DEPARTURE"] as t>
      <option value="${t}"<#if filter.openAction?? && t == filter.openAction?string> selected</#if>>${rc.getMessage("hra_ber.workflow_action." + t)}</option>
      </#list>
    </select></label>
  <button type="submit">${rc.getMessage("hra_ber.filter")}</button>
  <a href="${url}/list?reset">${rc.getMessage("hra_ber.reset")}</a>
</form>
<#if userAdmin || userManager>
<p>
  <a href="${url}/add_onboarding" id="add-onboarding">${rc.getMessage("hra_ber.open_folders.add_onboarding")}</a> |
  <a href="${url}/add_offboarding" id="add-offboarding">${rc.getMessage("hra_ber.open_folders.add_offboarding")}</a>
</p>
</#if>
<table>
  <tr>
    <th><a href="?sort=lastName">${rc.getMessage("hra_ber.last_name")}</a></th>
    <th><a href="?sort=firstName">${rc.getMessage("hra_ber.first_name")}</a></th>
    <th><a href="?sort=ct">${rc.getMessage("hra_ber.company")}</a></th>
    <th><a href="?sort=jpt">${rc.getMessage("hra_ber.jobprofile")}</a></th>
    <th><a href="?sort=process">${rc.getMessage("hra_ber.process")}</a></th>
    <th><a href="?sort=status">${rc.getMessage("hra_ber.status")}</a></th>
    <th><a href="?sort=entryDate">${rc.getMessage("hra_ber.entry_date")}</a></th>
    <th><a href="?sort=assignedTo">${rc.getMessage("hra_ber.assigned_to")}</a></th>
    <th><a href="?sort=openActions">${rc.getMessage("hra_ber.open_action")}</a></th>
    <th>${rc.getMessage("hra_ber.actions")}</th>
  </tr>
  <#list table.rows as folder>
  <tr id="folder-${folder.id?c}">
    <td>${folder.lastName}</td>
    <td>${folder.firstName}</td>
    <td>${(folder.company.title)!}</td>
    <td>${(folder.jobProfile.title)!}</td>
    <td><#if folder.process??>${rc.getMessage("hra_ber.process." + folder.process)}</#if></td>
    <td><#if folder.status??>${rc.getMessage("hra_ber.folder.status." + folder.status)}</#if></td>
    <td>${f.d(folder.entryDate)}</td>
    <td>${folder.assignedTo}</td>
    <td><#list (folder.openActions!"")?split(",")?filter(t -> t?has_content) as t>${rc.getMessage("hra_ber.workflow_action." + t)}<#sep>, </#list></td>
    <td>
      <a href="${url}/${folder.id?c}/view">${rc.getMessage("hra_ber.view")}</a>
      <a href="${url}/${folder.id?c}/edit">${rc.getMessage("hra_ber.edit")}</a>
      <#if userAdmin>
      <form method="post" action="${url}/${folder.id?c}/delete" style="display:inline">
        <button type="submit">${rc.getMessage("hra_ber.delete")}</button></form>
      </#if>
    </td>
  </tr>
  </#list>
</table>
<@layout.pager table/>
<@f.pickerScript/>
</@layout.page>
