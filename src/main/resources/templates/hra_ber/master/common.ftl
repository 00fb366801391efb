<#-- Macros shared by the master-data views: one title per language of LANGUAGES, as inputs or as rows. -->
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
