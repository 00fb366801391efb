<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/open_folders/forms.ftl" as f>
<#assign url = rc.contextPath + "/hra_ber/open_folders">
<@layout.page title=rc.getMessage("hra_ber.process.ONBOARDING") + " - " + rc.getMessage("hra_ber.step", [1])>
<form method="post" action="${url}" data-json>
  <#if folder.id??><input type="hidden" name="id" value="${folder.id?c}"></#if>
  <input type="hidden" name="process" value="ONBOARDING">
  <h2>${rc.getMessage("hra_ber.personal_information")}</h2>
  <@f.personalFields folder/>
  <h2>${rc.getMessage("hra_ber.job_information")}</h2>
  <fieldset>
    <label>${rc.getMessage("hra_ber.company")} <@f.picker name="company" hint="companies.json" value=(folder.company.id?c)!"" label=(folder.company.title)!""/></label>
    <label>${rc.getMessage("hra_ber.jobprofile")} <@f.picker name="jobProfile" hint="job_profiles.json" value=(folder.jobProfile.id?c)!"" label=(folder.jobProfile.title)!""/></label>
    <label>${rc.getMessage("hra_ber.seniority")} <@f.picker name="seniority" hint="seniorities.json" value=(folder.seniority.id?c)!"" label=(folder.seniority.title)!""/></label>
  </fieldset>
  <h2>${rc.getMessage("hra_ber.entry_information")}</h2>
  <@f.entryFields folder/>
  <h2>${rc.getMessage("hra_ber.welcome_information")}</h2>
  <@f.welcomeFields folder/>
  <h2>${rc.getMessage("hra_ber.probation_information")}</h2>
  <@f.probationFields folder/>
  <button type="submit" name="save1">${rc.getMessage("hra_ber.save")}</button>
  <button type="submit" name="next">${rc.getMessage("hra_ber.next")}</button>
  <a href="${url}/list">${rc.getMessage("hra_ber.back")}</a>
</form>
<@f.pickerScript/>
</@layout.page>
