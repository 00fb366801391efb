<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/workflow/create/folder_checklist.ftl" as cl>
<#assign url = rc.contextPath + "/hra_ber/open_folders">
<@layout.page title=rc.getMessage("hra_ber.process.ONBOARDING") + " - " + rc.getMessage("hra_ber.step", [2])>
<p>${folder.firstName} ${folder.lastName}, ${(folder.company.title)!}, ${(folder.jobProfile.title)!}, ${(folder.seniority.title)!}</p>
<@cl.checklist folder=folder readonly=true/>
<p>
  <#if folder.status == "NEW"><a href="${url}/${folder.id?c}/onboarding/view1">${rc.getMessage("hra_ber.back")}</a><#else>
  <a href="${url}/${folder.id?c}/view">${rc.getMessage("hra_ber.overview")}</a></#if>
  <a href="${url}/list">${rc.getMessage("hra_ber.list")}</a>
</p>
</@layout.page>
