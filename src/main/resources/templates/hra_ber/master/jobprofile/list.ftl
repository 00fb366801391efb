<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<#assign filter = HRA_BER_JOBPROFILE_FILTER>
<@layout.page title=rc.getMessage("hra_ber.menu.master.jobprofile")>
<form method="get" action="${rc.contextPath}/hra_ber/master/jobprofile/list">
  <label>${rc.getMessage("title")} <input name="title" value="${filter.title}"></label>
  <button type="submit">${rc.getMessage("hra_ber.filter")}</button>
  <a href="${rc.contextPath}/hra_ber/master/jobprofile/list?reset">${rc.getMessage("hra_ber.reset")}</a>
</form>
<p><a href="${rc.contextPath}/hra_ber/master/jobprofile/add">${rc.getMessage("hra_ber.add")}</a></p>
<table>
  <tr><th><a href="?sort=title">${rc.getMessage("title")}</a></th><th>${rc.getMessage("hra_ber.actions")}</th></tr>
  <#list table.rows as row>
  <tr><td>${row.title}</td><td><@m.rowActions "jobprofile" row.id/></td></tr>
  </#list>
</table>
<@layout.pager table/>
</@layout.page>
