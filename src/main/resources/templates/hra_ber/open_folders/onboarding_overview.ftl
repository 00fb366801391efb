<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/open_folders/forms.ftl" as f>
<#assign url = rc.contextPath + "/hra_ber/open_folders">
<#assign fid = folder.id?c>
<#assign steps = ["PRE_ENTRY", "SCAN", "INVENTORY_ORDER", "INVENTORY_CONFIRMATION", "ADMINISTRATION", "FINALIZING", "POST_ENTRY"]>
<#macro documents list>
<table>
  <tr><th>${rc.getMessage("hra_ber.document.name")}</th><th>${rc.getMessage("hra_ber.language")}</th><th>${rc.getMessage("hra_ber.template_document")}</th><th>${rc.getMessage("hra_ber.generated_document")}</th></tr>
  <#list list as ad>
  <tr>
    <td>${(ad.document.title)!}</td>
    <td>${(ad.language!"")?upper_case}</td>
    <td><#if userAdmin || userManager><#assign file = (ad.document.files[ad.language!""])!"">
      <#if file?has_content><a href="${url}/${fid}/template_document/${file.guid}">${file.name}</a></#if></#if></td>
    <td><#if ad.generatedDocument?? && (userAdmin || userManager)>
      <a href="${url}/${fid}/document/${ad.generatedDocument.guid}">${ad.generatedDocument.name}</a> ${f.d(ad.generationDate)}</#if></td>
  </tr>
  </#list>
</table>
</#macro>
<@layout.page title=rc.getMessage("hra_ber.overview") + ": " + folder.firstName + " " + folder.lastName>
<#if finalizedFolder><p class="message">${rc.getMessage("hra_ber.folder_finalized")}</p></#if>
<h2>${rc.getMessage("hra_ber.folder")}</h2>
<@f.folderTable folder/>
<#if userAdmin || userManager>
<p>
  <a href="${url}/${fid}/update_pi">${rc.getMessage("hra_ber.workflow_action.UPDATE_PI")}</a> |
  <a href="${url}/${fid}/update_ei">${rc.getMessage("hra_ber.workflow_action.UPDATE_EI")}</a> |
  <a href="${url}/${fid}/update_wi">${rc.getMessage("hra_ber.workflow_action.UPDATE_WI")}</a> |
  <a href="${url}/${fid}/update_mi">${rc.getMessage("hra_ber.workflow_action.UPDATE_MI")}</a>
</p>
</#if>

<h2>${rc.getMessage("hra_ber.actions")}</h2>
<table>
  <tr><th>${rc.getMessage("hra_ber.action")}</th><th>${rc.getMessage("hra_ber.status")}</th><th>${rc.getMessage("hra_ber.assigned_to")}</th><th>${rc.getMessage("hra_ber.performed_by")}</th><th>${rc.getMessage("hra_ber.perform_date")}</th><th></th></tr>
  <#list actions as a>
  <#assign aid = a.id?c>
  <#assign type = a.type?string>
  <tr id="action-${aid}">
    <td><#if a.status == "ACTIVE" || type == "PRE_ENTRY" || type == "SCAN">
        <a href="${url}/${fid}/${aid}">${a.title}</a>
      <#elseif type == "CREATE"><a href="${url}/create/${fid}/${aid}/view">${a.title}</a>
      <#elseif steps?seq_contains(type)><a href="${url}/${type?lower_case}/${fid}/${aid}/view">${a.title}</a>
      <#else>${a.title}</#if></td>
    <td>${rc.getMessage("hra_ber.action.status." + a.status)}</td>
    <td>${(a.assignedTo.nameLF)!}</td>
    <td>${(a.performedBy.nameLF)!}</td>
    <td>${(a.performDate?string("dd.MM.yyyy HH:mm"))!}</td>
    <td><#if a.status == "ACTIVE" && (userAdmin || (a.assignedTo?? && a.assignedTo.id == user.id))>
      <a href="${url}/${fid}/${aid}/reassign">${rc.getMessage("hra_ber.reassign")}</a></#if></td>
  </tr>
  </#list>
</table>
<p>
  <#if canBeUpdatedPreEntry><a href="${url}/pre_entry/${fid}/${preEntryAction.id?c}/update">${rc.getMessage("hra_ber.update_step", [rc.getMessage("hra_ber.workflow_action.PRE_ENTRY")])}</a></#if>
  <#if canBeUpdatedScan && scanAction??><a href="${url}/scan/${fid}/${scanAction.id?c}/update">${rc.getMessage("hra_ber.update_step", [rc.getMessage("hra_ber.workflow_action.SCAN")])}</a></#if>
</p>

<h2>${rc.getMessage("hra_ber.entry_documents")}</h2>
<@documents entryDocuments/>
<#if userAdmin || userManager>
<p>
  <a href="${url}/${fid}/${createAction.id?c}/document/download_preview_documents">${rc.getMessage("hra_ber.download_preview_documents")}</a> |
  <a href="${url}/${fid}/${createAction.id?c}/document/download_generated_documents">${rc.getMessage("hra_ber.download_generated_documents")}</a>
</p>
</#if>

<h2>${rc.getMessage("hra_ber.pre_entry_documents")}</h2>
<@documents preEntryDocuments/>
<#if userAdmin || userManager>
<p>
  <a href="${url}/${fid}/${preEntryAction.id?c}/document/download_preview_documents">${rc.getMessage("hra_ber.download_preview_documents")}</a>
  <#if confirmPreEntry>| <a href="${url}/${fid}/${preEntryAction.id?c}/document/download_generated_documents">${rc.getMessage("hra_ber.download_generated_documents")}</a></#if>
</p>
</#if>
<p><a href="${url}/list">${rc.getMessage("hra_ber.list")}</a></p>
</@layout.page>
