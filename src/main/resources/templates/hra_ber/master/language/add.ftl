<#import "/host/layout.ftl" as layout>
<@layout.page title=rc.getMessage("hra_ber.menu.master.languages") + " - " + rc.getMessage("hra_ber.add")>
<form method="post" action="${rc.contextPath}/hra_ber/master/language/add">
  <label>${rc.getMessage("iso2Code")}
    <select name="codes[]" multiple size="15">
      <#list languages as l><option value="${l.id}">${l.id} - ${l.label}</option></#list>
    </select>
  </label>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <a href="${rc.contextPath}/hra_ber/master/language/list">${rc.getMessage("hra_ber.back")}</a>
</form>
</@layout.page>
