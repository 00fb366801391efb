<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/open_folders/forms.ftl" as forms>
<#assign readonly = (viewonly!false) || action.status != "ACTIVE">
<@layout.page title=rc.getMessage("hra_ber.workflow_action.SCAN_DEPARTURE")>
<p><a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/view">${folder.lastName} ${folder.firstName}</a>
  | ${rc.getMessage("hra_ber.status")}: ${rc.getMessage("hra_ber.action_status." + action.status)}</p>
<form method="post" action="${rc.contextPath}/hra_ber/open_folders/scan_departure/${folder.id}" enctype="multipart/form-data" data-json>
  <input type="hidden" name="id" value="${action.id}">
  <h2>${rc.getMessage("hra_ber.scan_departure.checks")}</h2>
  <#list ["ptopbau", "aa", "ai", "pka", "pkeag", "faka", "bbn", "arbeiteg", "me", "gaa"] as c>
  <p><label><input type="hidden" name="_${c}" value="on">
    <input type="checkbox" name="${c}" value="true"<#if action[c]!false> checked</#if><#if readonly> disabled</#if>>
    ${rc.getMessage("hra_ber.scan_departure." + c)}</label></p>
  </#list>
  <h2>${rc.getMessage("hra_ber.signed_documents")}</h2>
  <table>
    <tr><th>${rc.getMessage("hra_ber.document")}</th><th>${rc.getMessage("hra_ber.language")}</th><th>${rc.getMessage("hra_ber.signed_document")}</th></tr>
    <#list action.actionDocuments as ad>
    <tr>
      <td>${(ad.document.title)!}<input type="hidden" name="actionDocuments[${ad?index}].document" value="${ad.document.id}"></td>
      <td>${ad.language}</td>
      <td><#if ad.generatedDocument??>
          <a href="${rc.contextPath}/files/${ad.generatedDocument.guid}?download=true">${ad.generatedDocument.name}</a>
          <input type="hidden" name="actionDocuments[${ad?index}].generatedDocument" value="${ad.generatedDocument.id}">
        </#if>
        <#if !readonly><input type="file" name="actionDocuments[${ad?index}].generatedDocument"></#if></td>
    </tr>
    </#list>
  </table>
  <p><label>${rc.getMessage("hra_ber.transfer_to_epd_user")}
    <select name="transferToEPDUser" data-hint="users.json"<#if readonly> disabled</#if>>
      <option value=""></option>
      <#if action.transferToEPDUser??><option value="${action.transferToEPDUser.id}" selected>${action.transferToEPDUser.nameLF}</option></#if>
    </select></label></p>
  <#if !readonly>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <button type="submit" name="confirm">${rc.getMessage("hra_ber.confirm_scan_departure")}</button>
  </#if>
</form>
<p><a href="${rc.contextPath}/hra_ber/open_folders/list">${rc.getMessage("hra_ber.list")}</a></p>
<@forms.pickerScript/>
</@layout.page>
