<#-- Step 2 of a folder (onboarding or offboarding): the documents and inventory of its checklist, editable unless readonly. -->
<#macro checklist folder readonly>
<#assign url = rc.contextPath + "/hra_ber/open_folders">
<#assign docChecks = {}>
<#list folder.documentChecks as dc><#if dc.document??><#assign docChecks = docChecks + {dc.document.id?c: dc}></#if></#list>
<#assign invChecks = {}>
<#list folder.inventoryChecks as ic><#if ic.inventory??><#assign invChecks = invChecks + {ic.inventory.id?c: ic}></#if></#list>
<#assign langs = []>
<#list languages as l><#assign langs = langs + [{"code": entity("bps.module.hra_ber.model.master.Language", l.id).iso2Code, "label": l.label}]></#list>
<h2>${rc.getMessage("hra_ber.documents")}</h2>
<#assign i = 0>
<#list categoriesWithDocuments as c>
<h3>${c.title}</h3>
<table>
  <tr><th></th><th>${rc.getMessage("hra_ber.document.name")}</th><th>${rc.getMessage("hra_ber.document.note")}</th><th>${rc.getMessage("hra_ber.language")}</th><th>${rc.getMessage("hra_ber.template_document")}</th></tr>
  <#list c.documents as doc>
  <#assign key = doc.id?c>
  <#assign checked = docChecks[key]??>
  <#assign lang = checked?then(docChecks[key].lang!"", "")>
  <tr id="document-${key}">
    <td><input type="hidden" name="documentChecks[${i}].document" value="${key}">
      <input type="checkbox" name="documentChecks[${i}].checked" value="true"<#if checked> checked</#if><#if readonly> disabled</#if>></td>
    <td>${doc.title}</td>
    <td>${doc.note}</td>
    <td><#if doc.files?size gt 0>
      <select name="documentChecks[${i}].lang"<#if readonly> disabled</#if>><option value=""></option>
        <#list langs as l><#if doc.files[l.code]??><option value="${l.code}"<#if l.code == lang> selected</#if>>${l.label}</option></#if></#list>
      </select></#if></td>
    <td><#if checked><#list doc.files?keys as code><#assign file = doc.files[code]><#if file??>
      <a href="${url}/${folder.id?c}/template_document/${file.guid}">${code?upper_case}</a> </#if></#list></#if></td>
  </tr>
  <#assign i = i + 1>
  </#list>
</table>
</#list>
<h2>${rc.getMessage("hra_ber.inventory")}</h2>
<#assign j = 0>
<#list categoriesWithInventories as c>
<h3>${c.title}</h3>
<table>
  <tr><th></th><th>${rc.getMessage("hra_ber.inventory")}</th><th>${rc.getMessage("hra_ber.inventory.info")}</th><th>${rc.getMessage("hra_ber.order_to")}</th></tr>
  <#list c.inventories as inv>
  <#assign key = inv.id?c>
  <#assign checked = invChecks[key]??>
  <tr id="inventory-${key}">
    <td><input type="hidden" name="inventoryChecks[${j}].inventory" value="${key}">
      <input type="checkbox" name="inventoryChecks[${j}].checked" value="true"<#if checked> checked</#if><#if readonly> disabled</#if>></td>
    <td>${inv.title}</td>
    <td>${inv.note}</td>
    <td><input type="checkbox" name="inventoryChecks[${j}].checkRecipient" value="true"<#if checked && invChecks[key].checkRecipient!false> checked</#if><#if readonly> disabled</#if>>
      <#if inv.sendTo == "EMAIL">${inv.recipientEmail}<#else>${(inv.recipient.nameLF)!}</#if></td>
  </tr>
  <#assign j = j + 1>
  </#list>
</table>
</#list>
</#macro>
