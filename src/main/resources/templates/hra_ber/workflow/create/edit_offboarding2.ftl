<#import "/host/layout.ftl" as layout>
<@layout.page title=rc.getMessage("hra_ber.process.OFFBOARDING") + " - 2/2">
<p>${folder.lastName} ${folder.firstName}</p>
<form method="post" action="${rc.contextPath}/hra_ber/open_folders" data-json>
  <input type="hidden" name="id" value="${folder.id}">
  <h2>${rc.getMessage("hra_ber.documents")}</h2>
  <table>
    <tr><th></th><th>${rc.getMessage("hra_ber.document")}</th><th>${rc.getMessage("hra_ber.language")}</th></tr>
    <#assign i = 0>
    <#list categoriesWithDocuments as c>
    <tr><th colspan="3">${c.title}</th></tr>
    <#list c.documents as d>
      <#assign check = "">
      <#list documentChecks?values as dc><#if dc.document.id == d.id><#assign check = dc></#if></#list>
    <tr>
      <td><input type="hidden" name="documentChecks[${i}].document" value="${d.id}">
        <input type="checkbox" name="documentChecks[${i}].checked" value="true"<#if check?has_content> checked</#if>></td>
      <td>${d.title}</td>
      <td><#if d.files?has_content><select name="documentChecks[${i}].lang"><option value=""></option>
        <#list d.files?keys as code><option value="${code}"<#if check?has_content && check.lang == code> selected</#if>>${code}</option></#list>
        </select></#if></td>
    </tr>
      <#assign i = i + 1>
    </#list>
    </#list>
  </table>
  <h2>${rc.getMessage("hra_ber.inventory")}</h2>
  <table>
    <tr><th></th><th>${rc.getMessage("hra_ber.inventory")}</th><th>${rc.getMessage("hra_ber.order_to")}</th></tr>
    <#assign i = 0>
    <#list categoriesWithInventories as c>
    <tr><th colspan="3">${c.title}</th></tr>
    <#list c.inventories as inv>
      <#assign check = "">
      <#list inventoryChecks?values as ic><#if ic.inventory.id == inv.id><#assign check = ic></#if></#list>
    <tr>
      <td><input type="hidden" name="inventoryChecks[${i}].inventory" value="${inv.id}">
        <input type="checkbox" name="inventoryChecks[${i}].checked" value="true"<#if check?has_content> checked</#if>></td>
      <td>${inv.title}</td>
      <td><input type="hidden" name="_inventoryChecks[${i}].checkRecipient" value="on">
        <input type="checkbox" name="inventoryChecks[${i}].checkRecipient" value="true"<#if check?has_content && check.checkRecipient> checked</#if>></td>
    </tr>
      <#assign i = i + 1>
    </#list>
    </#list>
  </table>
  <button type="submit" name="backOffboarding">${rc.getMessage("hra_ber.back")}</button>
  <button type="submit" name="resetOffboarding">${rc.getMessage("hra_ber.reset_checklist")}</button>
  <button type="submit" name="saveOffboarding2">${rc.getMessage("hra_ber.save")}</button>
  <button type="submit" name="saveAndCreateOffboarding">${rc.getMessage("hra_ber.save_and_create")}</button>
</form>
</@layout.page>
