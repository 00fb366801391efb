<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/open_folders/forms.ftl" as f>
<#assign url = rc.contextPath + "/hra_ber/open_folders/" + folder.id?c>
<@layout.page title=rc.getMessage("hra_ber.workflow_action.UPDATE_WI") + ": " + folder.firstName + " " + folder.lastName>
<form method="post" action="${url}/update_wi" data-json>
  <input type="hidden" name="id" value="${folder.id?c}">
  <@f.welcomeFields folder/>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <a href="${url}/view">${rc.getMessage("hra_ber.overview")}</a>
</form>
</@layout.page>
