<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<#assign filter = HRA_BER_DOCUMENT_FILTER>
<@layout.page title=rc.getMessage("hra_ber.menu.master.document")>
<form method="get" action="${rc.contextPath}/hra_ber/master/document/list">
  <label>${rc.getMessage("title")} <input name="title" value="${filter.title}"></label>
  <label>${rc.getMessage("category")} <select name="category"><option value=""></option>
    <#list categories as c><option value="${c.id}"<#if filter.category?? && filter.category.id == c.id> selected</#if>>${c.title}</option></#list>
  </select></label>
  <label>${rc.getMessage("note")} <input name="note" value="${filter.note}"></label>
  <button type="submit">${rc.getMessage("hra_ber.filter")}</button>
  <a href="${rc.contextPath}/hra_ber/master/document/list?reset">${rc.getMessage("hra_ber.reset")}</a>
</form>
<p><a href="${rc.contextPath}/hra_ber/master/document/add">${rc.getMessage("hra_ber.add")}</a></p>
<table>
  <tr><th><a href="?sort=title">${rc.getMessage("title")}</a></th><th>${rc.getMessage("category")}</th>
    <th><a href="?sort=note">${rc.getMessage("note")}</a></th><th>${rc.getMessage("hra_ber.document.type")}</th>
    <th>${rc.getMessage("hra_ber.files")}</th><th>${rc.getMessage("hra_ber.actions")}</th></tr>
  <#list table.rows as row>
  <tr><td>${row.title}</td><td>${(row.category.title)!}</td><td>${row.note}</td>
    <td><#if row.type??>${rc.getMessage(row.type.label)}</#if></td>
    <td><#list row.files?keys as code><#assign f = row.files[code]><#if f??><a href="${rc.contextPath}/hra_ber/master/document/${row.id}/files/${f.guid}">${code}</a> </#if></#list></td>
    <td><@m.rowActions "document" row.id/></td></tr>
  </#list>
</table>
<@layout.pager table/>
</@layout.page>
