<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/workflow/create/folder_checklist.ftl" as cl>
<@layout.page title=rc.getMessage("hra_ber.process.OFFBOARDING") + " - 2/2">
<p>${folder.lastName} ${folder.firstName}</p>
<form method="post" action="${rc.contextPath}/hra_ber/open_folders" data-json>
  <input type="hidden" name="id" value="${folder.id}">
  <@cl.checklist folder=folder readonly=false/>
  <button type="submit" name="backOffboarding">${rc.getMessage("hra_ber.back")}</button>
  <button type="submit" name="resetOffboarding">${rc.getMessage("hra_ber.reset_checklist")}</button>
  <button type="submit" name="saveOffboarding2">${rc.getMessage("hra_ber.save")}</button>
  <button type="submit" name="saveAndCreateOffboarding">${rc.getMessage("hra_ber.save_and_create")}</button>
</form>
</@layout.page>
