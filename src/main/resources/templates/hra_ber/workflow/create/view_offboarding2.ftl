<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/workflow/create/folder_checklist.ftl" as cl>
<@layout.page title=rc.getMessage("hra_ber.process.OFFBOARDING") + " - " + rc.getMessage("hra_ber.view")>
<p>${folder.lastName} ${folder.firstName}</p>
<@cl.checklist folder=folder readonly=true/>
<p><a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/offboarding/view1">${rc.getMessage("hra_ber.back")}</a>
  <a href="${rc.contextPath}/hra_ber/open_folders/list">${rc.getMessage("hra_ber.list")}</a></p>
</@layout.page>
