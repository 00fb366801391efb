<#import "/host/layout.ftl" as layout>
<@layout.page title=rc.getMessage("hra_ber.workflow_action.UPDATE_DI")>
<p>${folder.lastName} ${folder.firstName}</p>
<form method="post" action="${rc.contextPath}/hra_ber/open_folders/${folder.id}/update_di" data-json>
  <input type="hidden" name="id" value="${folder.id}">
  <label>${rc.getMessage("hra_ber.departure_date")} <input type="date" name="departureDate" value="${(folder.departureDate?string('yyyy-MM-dd'))!}"></label>
  <label>${rc.getMessage("hra_ber.last_working_date")} <input type="date" name="lastWorkingDate" value="${(folder.lastWorkingDate?string('yyyy-MM-dd'))!}"></label>
  <label>${rc.getMessage("hra_ber.departure_adviser")} <input name="departureAdviser" value="${folder.departureAdviser}"></label>
  <label>${rc.getMessage("hra_ber.vacation_balance")} <input name="vocationBalance" value="${folder.vocationBalance}"></label>
  <label>${rc.getMessage("hra_ber.flextime")} <input name="flextime" value="${folder.flextime}"></label>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/view">${rc.getMessage("hra_ber.back")}</a>
</form>
</@layout.page>
