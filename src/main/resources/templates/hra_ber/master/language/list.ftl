<#import "/host/layout.ftl" as layout>
<#assign filter = HRA_BER_LANGUAGE_FILTER>
<@layout.page title=rc.getMessage("hra_ber.menu.master.languages")>
<form method="get" action="${rc.contextPath}/hra_ber/master/language/list">
  <label>${rc.getMessage("iso2Code")} <input name="iso2Code" value="${filter.iso2Code}"></label>
  <button type="submit">${rc.getMessage("hra_ber.filter")}</button>
  <a href="${rc.contextPath}/hra_ber/master/language/list?reset">${rc.getMessage("hra_ber.reset")}</a>
</form>
<p><a href="${rc.contextPath}/hra_ber/master/language/add">${rc.getMessage("hra_ber.add")}</a></p>
<table>
  <tr><th><a href="?sort=iso2Code">${rc.getMessage("iso2Code")}</a></th><th>${rc.getMessage("title")}</th><th></th></tr>
  <#list table.rows as language>
  <tr>
    <td>${language.iso2Code}</td>
    <td>${language.title}</td>
    <td><form method="post" action="${rc.contextPath}/hra_ber/master/language/${language.id}/delete">
      <button type="submit">${rc.getMessage("hra_ber.delete")}</button></form></td>
  </tr>
  </#list>
</table>
<@layout.pager table/>
</@layout.page>
