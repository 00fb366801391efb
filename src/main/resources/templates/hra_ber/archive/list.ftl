<#import "/host/layout.ftl" as layout>
<#assign filter = HRA_BER_ARCHIVE_FILTER>
<@layout.page title=rc.getMessage("hra_ber.menu.archive")>
<form method="get" action="${rc.contextPath}/hra_ber/archive/list">
  <label>${rc.getMessage("hra_ber.first_name")} <input name="folder.firstName" value="${filter.folder.firstName}"></label>
  <label>${rc.getMessage("hra_ber.last_name")} <input name="folder.lastName" value="${filter.folder.lastName}"></label>
  <label>${rc.getMessage("hra_ber.process")} <select name="folder.process"><option value=""></option>
    <#list PROCESSES as p><option value="${p.id}"<#if "${filter.folder.process}" == p.id> selected</#if>>${p.label}</option></#list></select></label>
  <label>${rc.getMessage("hra_ber.status")} <select name="folder.status"><option value=""></option>
    <#list FOLDER_STATUSES as s><option value="${s.id}"<#if "${filter.folder.status}" == s.id> selected</#if>>${s.label}</option></#list></select></label>
  <button type="submit">${rc.getMessage("hra_ber.filter")}</button>
  <a href="${rc.contextPath}/hra_ber/archive/list?reset">${rc.getMessage("hra_ber.reset")}</a>
</form>
<table>
  <tr>
    <th><a href="?sort=lastName">${rc.getMessage("hra_ber.last_name")}</a></th>
    <th><a href="?sort=firstName">${rc.getMessage("hra_ber.first_name")}</a></th>
    <th><a href="?sort=process">${rc.getMessage("hra_ber.process")}</a></th>
    <th><a href="?sort=status">${rc.getMessage("hra_ber.status")}</a></th>
    <th>${rc.getMessage("hra_ber.company")}</th>
    <th><a href="?sort=creationDate">${rc.getMessage("hra_ber.creation_date")}</a></th>
    <th><a href="?sort=closingDate">${rc.getMessage("hra_ber.closing_date")}</a></th>
    <th></th>
  </tr>
  <#list table.rows as f>
  <tr>
    <td>${f.lastName}</td>
    <td>${f.firstName}</td>
    <td><#if f.process??>${rc.getMessage("hra_ber.process." + f.process)}</#if></td>
    <td>${rc.getMessage("hra_ber.folder.status." + f.status)}</td>
    <td>${(f.company.title)!}</td>
    <td>${(f.creationDate?string("dd.MM.yyyy"))!}</td>
    <td>${(f.closingDate?string("dd.MM.yyyy"))!}</td>
    <td><a href="${rc.contextPath}/hra_ber/archive/${f.id}/view">${rc.getMessage("hra_ber.view")}</a></td>
  </tr>
  </#list>
</table>
<@layout.pager table/>
</@layout.page>
