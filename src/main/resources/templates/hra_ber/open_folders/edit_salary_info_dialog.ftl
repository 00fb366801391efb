<#import "/host/layout.ftl" as layout>
<@layout.page title=rc.getMessage("hra_ber.workflow_action.UPDATE_SI")>
<p>${folder.lastName} ${folder.firstName}</p>
<form method="post" action="${rc.contextPath}/hra_ber/open_folders/${folder.id}/update_si" data-json>
  <input type="hidden" name="id" value="${folder.id}">
  <#list ["monthlySalaryDepartureMonth", "holidayPayout", "overtimePayout", "holidayCompensation", "closeDayCompensation", "thirteenthMonthlyWage"] as f>
  <label>${rc.getMessage("hra_ber.folder." + f)} <input name="${f}" value="${folder[f]}"></label>
  </#list>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/view">${rc.getMessage("hra_ber.back")}</a>
</form>
</@layout.page>
