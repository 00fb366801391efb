<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<@layout.page title=rc.getMessage("hra_ber.menu.master.document") + " - " + rc.getMessage("hra_ber.view")>
<table>
  <@m.titleRows document/>
  <tr><th>${rc.getMessage("category")}</th><td>${(document.category.title)!}</td></tr>
  <tr><th>${rc.getMessage("note")}</th><td>${document.note}</td></tr>
  <tr><th>${rc.getMessage("checklistTypes")}</th><td><#list document.checklistTypes as t>${rc.getMessage(t.label)}<#sep>, </#list></td></tr>
  <tr><th>${rc.getMessage("hra_ber.folder_types")}</th><td><#list document.folderTypes as t>${rc.getMessage(t.label)}<#sep>, </#list></td></tr>
  <tr><th>${rc.getMessage("hra_ber.signature")}</th><td><#if document.signature?? && document.signature>${rc.getMessage("hra_ber.yes")}</#if></td></tr>
  <tr><th>${rc.getMessage("hra_ber.transferred")}</th><td><#if document.transferred?? && document.transferred>${rc.getMessage("hra_ber.yes")}</#if></td></tr>
  <tr><th>${rc.getMessage("hra_ber.infogroup_field")}</th><td>${(document.infogroupField.title)!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.document.type")}</th><td><#if document.type??>${rc.getMessage(document.type.label)}</#if></td></tr>
  <#list languages as l><#assign code = entity("bps.module.hra_ber.model.master.Language", l.id).iso2Code>
    <#assign f = (document.files[code])!"">
    <#if f?has_content><tr><th>${rc.getMessage("hra_ber.file")} (${l.label})</th>
      <td><a href="${rc.contextPath}/hra_ber/master/document/${document.id}/files/${f.guid}">${f.name}</a></td></tr></#if>
  </#list>
</table>
<p><a href="${rc.contextPath}/hra_ber/master/document/${document.id}/edit">${rc.getMessage("hra_ber.edit")}</a>
  <a href="${rc.contextPath}/hra_ber/master/document/list">${rc.getMessage("hra_ber.back")}</a></p>
</@layout.page>
