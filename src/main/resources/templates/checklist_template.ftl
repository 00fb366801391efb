<#-- The checklist PDF of a folder (well-formed XHTML for the PDF renderer), from the model of WorkflowServiceImpl.prepareChecklistDocumentModel. -->
<#function docCheck id><#list documentChecks?values as c><#if c.document?? && c.document.id == id><#return c></#if></#list><#return ""></#function>
<#function invCheck id><#list inventoryChecks?values as c><#if c.inventory?? && c.inventory.id == id><#return c></#if></#list><#return ""></#function>
<#macro documents categories>
  <#list categories as c>
    <h3>${c.title}</h3>
    <table>
      <tr><th>${labels["hra_ber.document.name"]}</th><th>${labels["hra_ber.language"]}</th><th>${labels["hra_ber.document.note"]}</th></tr>
      <#list c.documents as d><#assign dc = docCheck(d.id)>
      <tr><td><#if dc?has_content>[x]<#else>[ ]</#if> ${d.title}</td><td><#if dc?has_content>${dc.lang}</#if></td><td>${d.note}</td></tr>
      </#list>
    </table>
  </#list>
</#macro>
<#macro inventories categories>
  <#list categories as c>
    <h3>${c.title}</h3>
    <table>
      <tr><th>${labels["hra_ber.inventory"]}</th><th>${labels["hra_ber.inventory.info"]}</th><th>${labels["hra_ber.order_to"]}</th></tr>
      <#list c.inventories as i><#assign ic = invCheck(i.id)>
      <tr><td><#if ic?has_content>[x]<#else>[ ]</#if> ${i.title}</td><td><#if ic?has_content>${ic.comment}</#if></td>
        <td><#if ic?has_content && (ic.checkRecipient!false)><#if i.sendTo == "EMAIL">${i.recipientEmail}<#else>${(i.recipient.nameLF)!}</#if></#if></td></tr>
      </#list>
    </table>
  </#list>
</#macro>
<!DOCTYPE html>
<html xmlns="http://www.w3.org/1999/xhtml">
<head>
<meta charset="UTF-8"/>
<title>${filename}</title>
<style>
  body { font-family: sans-serif; font-size: 9pt; } table { border-collapse: collapse; width: 100%; }
  td, th { border: 1px solid #999; padding: 2px 4px; text-align: left; vertical-align: top; }
  td.side { border: none; width: 50%; }
</style>
</head>
<body>
<h1>${labels["hra_ber.checklist_content"]}: ${checklistType}</h1>
<h2>${folder.lastName} ${folder.firstName}</h2>
<table>
  <tr>
    <td class="side"><@documents leftWithDocuments/><@inventories leftWithInventories/></td>
    <td class="side"><@documents rightWithDocuments/><@inventories rightWithInventories/></td>
  </tr>
</table>
</body>
</html>
