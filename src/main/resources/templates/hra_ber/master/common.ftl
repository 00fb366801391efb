<#-- Macros shared by the master-data views: one title per language of LANGUAGES, as inputs or as rows. -->
<#import "/host/layout.ftl" as layout>
<#function langCode id>
  <#return entity("bps.module.hra_ber.model.master.Language", id).iso2Code?upper_case>
</#function>

<#macro titleInputs obj>
  <#list LANGUAGES as l><#assign code = langCode(l.id)>
  <p><label>${rc.getMessage("title")} (${l.label}) <input name="titles[${code}]" value="${(obj.titles[code])!}"></label></p>
  </#list>
</#macro>

<#macro titleRows obj>
  <#list LANGUAGES as l><#assign code = langCode(l.id)>
  <tr><th>${rc.getMessage("title")} (${l.label})</th><td>${(obj.titles[code])!}</td></tr>
  </#list>
</#macro>

<#-- The links of a list row: view, edit and a delete button. -->
<#macro rowActions base id>
  <a href="${rc.contextPath}/hra_ber/master/${base}/${id}/view">${rc.getMessage("hra_ber.view")}</a>
  <a href="${rc.contextPath}/hra_ber/master/${base}/${id}/edit">${rc.getMessage("hra_ber.edit")}</a>
  <form method="post" action="${rc.contextPath}/hra_ber/master/${base}/${id}/delete" style="display:inline">
    <button type="submit">${rc.getMessage("hra_ber.delete")}</button></form>
</#macro>

<#-- The pages of an entity with titles alone (company, job profile, seniority); base is its part of the URL. -->
<#macro titledList base filter>
<@layout.page title=rc.getMessage("hra_ber.menu.master." + base)>
<form method="get" action="${rc.contextPath}/hra_ber/master/${base}/list">
  <label>${rc.getMessage("title")} <input name="title" value="${filter.title}"></label>
  <button type="submit">${rc.getMessage("hra_ber.filter")}</button>
  <a href="${rc.contextPath}/hra_ber/master/${base}/list?reset">${rc.getMessage("hra_ber.reset")}</a>
</form>
<p><a href="${rc.contextPath}/hra_ber/master/${base}/add">${rc.getMessage("hra_ber.add")}</a></p>
<table>
  <tr><th><a href="?sort=title">${rc.getMessage("title")}</a></th><th>${rc.getMessage("hra_ber.actions")}</th></tr>
  <#list table.rows as row>
  <tr><td>${row.title}</td><td><@rowActions base row.id/></td></tr>
  </#list>
</table>
<@layout.pager table/>
</@layout.page>
</#macro>

<#-- The add or edit form: mode is the message key of the page, action the URL part after base. -->
<#macro titledForm base obj mode action>
<@layout.page title=rc.getMessage("hra_ber.menu.master." + base) + " - " + rc.getMessage(mode)>
<form method="post" action="${rc.contextPath}/hra_ber/master/${base}/${action}">
  <@titleInputs obj/>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <a href="${rc.contextPath}/hra_ber/master/${base}/list">${rc.getMessage("hra_ber.back")}</a>
</form>
</@layout.page>
</#macro>

<#macro titledView base obj>
<@layout.page title=rc.getMessage("hra_ber.menu.master." + base) + " - " + rc.getMessage("hra_ber.view")>
<table>
  <@titleRows obj/>
</table>
<p><a href="${rc.contextPath}/hra_ber/master/${base}/${obj.id}/edit">${rc.getMessage("hra_ber.edit")}</a>
  <a href="${rc.contextPath}/hra_ber/master/${base}/list">${rc.getMessage("hra_ber.back")}</a></p>
</@layout.page>
</#macro>
