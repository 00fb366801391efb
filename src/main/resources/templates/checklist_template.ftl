<#-- The checklist PDF of a folder (XHTML for openhtmltopdf); the model comes from WorkflowServiceImpl.prepareChecklistDocumentModel. -->
<#assign docChecks = {}>
<#list documentChecks?values as dc><#if dc.document??><#assign docChecks = docChecks + {dc.document.id?c: dc}></#if></#list>
<#assign invChecks = {}>
<#list inventoryChecks?values as ic><#if ic.inventory??><#assign invChecks = invChecks + {ic.inventory.id?c: ic}></#if></#list>
<#macro box on><#if on>[x]<#else>[&#160;&#160;]</#if></#macro>
<#macro documentCategories categories>
  <#list categories as c>
  <table class="list">
    <tr><th colspan="3">${c.title}</th></tr>
    <tr><td class="box"></td><td class="label">${labels["hra_ber.document.name"]}</td><td class="label">${labels["hra_ber.language"]}</td></tr>
    <#list c.documents as d>
    <#assign key = d.id?c>
    <tr>
      <td class="box"><@box on=docChecks[key]??/></td>
      <td>${d.title}<#if d.note?has_content><br/><span class="note">${d.note}</span></#if></td>
      <td><#if docChecks[key]??>${(docChecks[key].lang!"")?upper_case}</#if></td>
    </tr>
    </#list>
  </table>
  </#list>
</#macro>
<#macro inventoryCategories categories>
  <#list categories as c>
  <table class="list">
    <tr><th colspan="3">${c.title}</th></tr>
    <tr><td class="box"></td><td class="label">${labels["hra_ber.inventory"]}</td><td class="label">${labels["hra_ber.order_to"]}</td></tr>
    <#list c.inventories as i>
    <#assign key = i.id?c>
    <tr>
      <td class="box"><@box on=invChecks[key]??/></td>
      <td>${i.title}<#if invChecks[key]?? && invChecks[key].comment?has_content><br/><span class="note">${labels["hra_ber.inventory.info"]}: ${invChecks[key].comment}</span></#if></td>
      <td><#if invChecks[key]?? && invChecks[key].checkRecipient!false><#if i.sendTo == "EMAIL">${i.recipientEmail}<#else>${(i.recipient.nameLF)!}</#if></#if></td>
    </tr>
    </#list>
  </table>
  </#list>
</#macro>
<html xmlns="http://www.w3.org/1999/xhtml">
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
<title>${filename}</title>
<style>
  @page { size: A4; margin: 15mm; }
  body { font-family: sans-serif; font-size: 9pt; }
  h1 { font-size: 14pt; margin: 0 0 4mm 0; }
  table.columns { width: 100%; border-collapse: collapse; }
  table.columns td.column { width: 50%; vertical-align: top; padding: 0 2mm; }
  table.list { width: 100%; border-collapse: collapse; margin-bottom: 3mm; }
  table.list th { text-align: left; background: #ddd; padding: 1mm; }
  table.list td { border-bottom: 0.5pt solid #aaa; padding: 1mm; vertical-align: top; }
  td.box { width: 8mm; }
  td.label { font-weight: bold; }
  .note { color: #555; font-size: 8pt; }
  table.folder td { padding: 0.5mm 2mm 0.5mm 0; }
</style>
</head>
<body>
<h1>${checklistType}: ${folder.firstName} ${folder.lastName}</h1>
<table class="folder">
  <tr><td>${(folder.company.title)!}</td><td>${(folder.jobProfile.title)!}</td><td>${(folder.seniority.title)!}</td></tr>
  <tr><td>${folder.personalNumber}</td><td>${folder.function}</td>
    <td>${(folder.entryDate?string("dd.MM.yyyy"))!}${(folder.departureDate?string("dd.MM.yyyy"))!}</td></tr>
</table>
<h2>${labels["hra_ber.checklist_content"]}</h2>
<table class="columns">
  <tr>
    <td class="column"><@documentCategories leftWithDocuments/><@inventoryCategories leftWithInventories/></td>
    <td class="column"><@documentCategories rightWithDocuments/><@inventoryCategories rightWithInventories/></td>
  </tr>
</table>
</body>
</html>
