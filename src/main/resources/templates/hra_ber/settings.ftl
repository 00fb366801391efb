<#import "/host/layout.ftl" as layout>
<#-- The notification texts; the other settings go back unchanged in hidden fields, since the save writes them all. -->
<#assign codes = ["titleCode", "firstNameCode", "lastNameCode", "genderCode", "birthdayCode", "streetCode", "numberCode",
  "zipCode", "placeCode", "personalNumberCode", "entryDateCode", "functionCode"]>
<@layout.page title=rc.getMessage("hra_ber.menu.master.settings")>
<form method="post" action="${rc.contextPath}/hra_ber/settings" data-json>
  <p><label>${rc.getMessage("hra_ber.settings.topbau_email")} <input name="topbauEmail" value="${settings.topbauEmail}" size="40"></label></p>
  <p><label>${rc.getMessage("hra_ber.settings.topbau_text")}<br>
    <textarea name="topbauNotifyText" rows="6" cols="80">${settings.topbauNotifyText}</textarea></label></p>
  <p><label>${rc.getMessage("hra_ber.settings.inventory_confirmation_text")}<br>
    <textarea name="inventoryConfirmationNotifyText" rows="6" cols="80">${settings.inventoryConfirmationNotifyText}</textarea></label></p>
  <p>${rc.getMessage("hra_ber.settings.templates")}:</p>
  <ul><#list templates as t><li>${t.id} - ${t.label}</li></#list></ul>
  <input type="hidden" name="onboardingDocumentInfogroupField" value="${(settings.onboardingDocumentInfogroupField.id)!}">
  <input type="hidden" name="offboardingDocumentInfogroupField" value="${(settings.offboardingDocumentInfogroupField.id)!}">
  <input type="hidden" name="epdCodes.id" value="${settings.epdCodes.id}">
  <#list codes as c><input type="hidden" name="epdCodes.${c}" value="${settings.epdCodes[c]}"></#list>
  <button type="submit" name="saveSettings">${rc.getMessage("hra_ber.save")}</button>
  <a href="${rc.contextPath}/hra_ber/master/settings/edit">${rc.getMessage("hra_ber.menu.master.settings")}</a>
</form>
</@layout.page>
