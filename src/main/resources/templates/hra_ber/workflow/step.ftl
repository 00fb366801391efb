<#-- Shared parts of the onboarding workflow step pages. -->

<#-- The folder, the action's state and who it is assigned to. -->
<#macro header folder action>
<p>${rc.getMessage("hra_ber.folder")}:
  <a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/view">${folder.lastName} ${folder.firstName}</a>
  | ${rc.getMessage("hra_ber.status")}: <span id="action-status">${rc.getMessage("hra_ber.workflow.status." + action.status)}</span>
  | ${rc.getMessage("hra_ber.workflow.assigned_to")}: ${(action.assignedTo.nameLF)!}
  <#if action.performDate??>| ${rc.getMessage("hra_ber.workflow.performed")}: ${action.performDate?string("dd.MM.yyyy HH:mm")} ${(action.performedBy.nameLF)!}</#if>
</p>
</#macro>

<#-- A check box bound to a Boolean; the hidden marker makes an unticked box bind false. -->
<#macro check name value=false ro=false label="">
<label><input type="checkbox" name="${name}" value="true"<#if value> checked</#if><#if ro> disabled</#if>><#if !ro><input type="hidden" name="_${name}" value="on"></#if> ${label}</label>
</#macro>

<#-- Save and confirm of an active action that is not shown read-only. -->
<#macro buttons action ro=false>
<#if !ro && action.status == "ACTIVE">
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <button type="submit" name="confirm">${rc.getMessage("hra_ber.confirm")}</button>
</#if>
<a href="${rc.contextPath}/hra_ber/open_folders/list">${rc.getMessage("hra_ber.back")}</a>
</#macro>

<#-- Upload rows of the action's documents: a stored file stays unless a new one is chosen. -->
<#macro uploads action ro=false>
<table>
  <tr><th>${rc.getMessage("hra_ber.document")}</th><th>${rc.getMessage("hra_ber.language")}</th><th>${rc.getMessage("hra_ber.workflow.file")}</th></tr>
  <#list action.actionDocuments as ad>
  <tr>
    <td>${ad.document.title}<input type="hidden" name="actionDocuments[${ad?index}].document" value="${ad.document.id}"></td>
    <td>${ad.language}</td>
    <td>
      <#if ad.generatedDocument??>
        <a href="${rc.contextPath}/files/${ad.generatedDocument.guid}?download=true">${ad.generatedDocument.name}</a>
        <#if !ro><input type="hidden" name="actionDocuments[${ad?index}].generatedDocument" value="${ad.generatedDocument.id}"></#if>
      </#if>
      <#if !ro><input type="file" name="actionDocuments[${ad?index}].generatedDocument"></#if>
    </td>
  </tr>
  </#list>
</table>
</#macro>
