<#-- The fields of the add and edit forms. -->
<#macro fields category>
  <@m.titleInputs category/>
  <p><label>${rc.getMessage("allocation")} <select name="allocation"><option value=""></option>
    <#list allocations as a><option value="${a.id}"<#if category.allocation?? && category.allocation.name() == a.id> selected</#if>>${a.label}</option></#list>
  </select></label></p>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <a href="${rc.contextPath}/hra_ber/master/category/list">${rc.getMessage("hra_ber.back")}</a>
</#macro>
