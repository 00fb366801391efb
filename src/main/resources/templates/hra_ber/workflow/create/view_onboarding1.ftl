<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/open_folders/forms.ftl" as f>
<#assign url = rc.contextPath + "/hra_ber/open_folders">
<@layout.page title=rc.getMessage("hra_ber.process.ONBOARDING") + " - " + rc.getMessage("hra_ber.step", [1])>
<@f.folderTable folder/>
<p>
  <a href="${url}/${folder.id?c}/onboarding/view2">${rc.getMessage("hra_ber.next")}</a>
  <a href="${url}/list">${rc.getMessage("hra_ber.list")}</a>
</p>
</@layout.page>
