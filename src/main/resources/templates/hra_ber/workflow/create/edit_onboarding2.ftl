<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/workflow/create/folder_checklist.ftl" as cl>
<#assign url = rc.contextPath + "/hra_ber/open_folders">
<@layout.page title=rc.getMessage("hra_ber.process.ONBOARDING") + " - " + rc.getMessage("hra_ber.step", [2])>
<p>${folder.firstName} ${folder.lastName}, ${(folder.company.title)!}, ${(folder.jobProfile.title)!}, ${(folder.seniority.title)!}</p>
<form method="post" action="${url}" data-json>
  <input type="hidden" name="id" value="${folder.id?c}">
  <@cl.checklist folder=folder readonly=false/>
  <p>
    <button type="submit" name="back">${rc.getMessage("hra_ber.back")}</button>
    <button type="submit" name="save2">${rc.getMessage("hra_ber.save")}</button>
    <button type="submit" name="reset">${rc.getMessage("hra_ber.checklist.reset")}</button>
    <button type="submit" name="create">${rc.getMessage("hra_ber.create_folder")}</button>
    <button type="submit" name="saveAndCreate">${rc.getMessage("hra_ber.save_and_create_folder")}</button>
  </p>
</form>
</@layout.page>
