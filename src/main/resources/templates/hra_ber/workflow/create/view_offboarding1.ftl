<#import "/host/layout.ftl" as layout>
<@layout.page title=rc.getMessage("hra_ber.process.OFFBOARDING") + " - " + rc.getMessage("hra_ber.view")>
<table>
  <tr><th>${rc.getMessage("hra_ber.employee")}</th><td>${(folder.employee.nameLF)!}</td></tr>
  <tr><th>${rc.getMessage("title")}</th><td>${folder.title}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.first_name")}</th><td>${folder.firstName}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.last_name")}</th><td>${folder.lastName}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.gender")}</th><td><#if folder.gender??>${rc.getMessage("hra_ber.gender." + folder.gender)}</#if></td></tr>
  <tr><th>${rc.getMessage("hra_ber.birthday")}</th><td>${(folder.birthday?string("dd.MM.yyyy"))!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.language")}</th><td>${(folder.language.title)!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.street")}</th><td>${folder.street} ${folder.number}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.place")}</th><td>${folder.zip} ${folder.place}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.company")}</th><td>${(folder.company.title)!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.jobprofile")}</th><td>${(folder.jobProfile.title)!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.seniority")}</th><td>${(folder.seniority.title)!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.personal_number")}</th><td>${folder.personalNumber}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.entry_date")}</th><td>${(folder.entryDate?string("dd.MM.yyyy"))!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.function")}</th><td>${folder.function}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.departure_date")}</th><td>${(folder.departureDate?string("dd.MM.yyyy"))!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.last_working_date")}</th><td>${(folder.lastWorkingDate?string("dd.MM.yyyy"))!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.departure_adviser")}</th><td>${folder.departureAdviser}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.vacation_balance")}</th><td>${folder.vocationBalance}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.flextime")}</th><td>${folder.flextime}</td></tr>
  <#list ["monthlySalaryDepartureMonth", "holidayPayout", "overtimePayout", "holidayCompensation", "closeDayCompensation", "thirteenthMonthlyWage"] as f>
  <tr><th>${rc.getMessage("hra_ber.folder." + f)}</th><td>${folder[f]}</td></tr>
  </#list>
</table>
<p><a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/offboarding/view2">${rc.getMessage("hra_ber.next")}</a>
  <a href="${rc.contextPath}/hra_ber/open_folders/list">${rc.getMessage("hra_ber.back")}</a></p>
</@layout.page>
