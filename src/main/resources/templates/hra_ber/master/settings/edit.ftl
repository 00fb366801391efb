<#import "/host/layout.ftl" as layout>
<#assign codes = ["titleCode", "firstNameCode", "lastNameCode", "genderCode", "birthdayCode", "streetCode", "numberCode",
  "zipCode", "placeCode", "personalNumberCode", "entryDateCode", "functionCode"]>
<#macro fieldSelect name selected><select name="${name}"><option value=""></option>
  <#list infogroupFields as f><option value="${f.id}"<#if selected == f.id> selected</#if>>${f.label}</option></#list></select>
</#macro>
<@layout.page title=rc.getMessage("hra_ber.menu.master.settings")>
<form method="post" action="${rc.contextPath}/hra_ber/master/settings/edit" data-json>
  <h2>${rc.getMessage("hra_ber.settings.notifications")}</h2>
  <p><label>${rc.getMessage("hra_ber.settings.topbau_email")} <input name="topbauEmail" value="${settings.topbauEmail}" size="40"></label></p>
  <p><label>${rc.getMessage("hra_ber.settings.topbau_text")}<br>
    <textarea name="topbauNotifyText" rows="6" cols="80">${settings.topbauNotifyText}</textarea></label></p>
  <p><label>${rc.getMessage("hra_ber.settings.inventory_confirmation_text")}<br>
    <textarea name="inventoryConfirmationNotifyText" rows="6" cols="80">${settings.inventoryConfirmationNotifyText}</textarea></label></p>
  <p>${rc.getMessage("hra_ber.placeholders")}: <#list placeholders as p><code>${p}</code><#sep> </#list></p>
  <p>${rc.getMessage("hra_ber.settings.templates")}:</p>
  <ul><#list templates as t><li>${t.id} - ${t.label}</li></#list></ul>
  <h2>${rc.getMessage("hra_ber.settings.documents")}</h2>
  <p><label>${rc.getMessage("hra_ber.settings.onboarding_field")} <@fieldSelect name="onboardingDocumentInfogroupField" selected=(settings.onboardingDocumentInfogroupField.id?c)!""/></label></p>
  <p><label>${rc.getMessage("hra_ber.settings.offboarding_field")} <@fieldSelect name="offboardingDocumentInfogroupField" selected=(settings.offboardingDocumentInfogroupField.id?c)!""/></label></p>
  <h2>${rc.getMessage("hra_ber.settings.epd_codes")}</h2>
  <input type="hidden" name="epdCodes.id" value="${settings.epdCodes.id}">
  <table>
  <#list codes as c>
    <tr><th><label for="epd-${c}">${rc.getMessage("hra_ber.epd_codes." + c)}</label></th>
      <td><input id="epd-${c}" name="epdCodes.${c}" value="${settings.epdCodes[c]}"></td></tr>
  </#list>
  </table>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <a href="${rc.contextPath}/hra_ber/settings">${rc.getMessage("hra_ber.settings.notifications")}</a>
</form>
</@layout.page>
