<#-- Form pieces shared by the open-folder and onboarding views. -->
<#import "/host/layout.ftl" as layout>

<#-- A date as dd.MM.yyyy; empty for null. -->
<#function d value><#return (value?string("dd.MM.yyyy"))!""></#function>

<#-- A select filled from a hint (hra_ber/hint/<hint>.json) by pickerScript; the current value is its first option. -->
<#macro picker name hint value="" label="">
<select name="${name}" data-hint="${hint}">
  <option value=""></option>
  <#if value?has_content><option value="${value}" selected>${label}</option></#if>
</select>
</#macro>

<#macro pickerScript>
<script>
document.querySelectorAll('select[data-hint]').forEach(function (select) {
  var root = document.body.getAttribute('data-context') || '';
  var hint = select.getAttribute('data-hint');
  fetch(root + '/hra_ber/hint/' + hint + (hint.indexOf('?') < 0 ? '?' : '&') + 'term=', {headers: {'Accept': 'application/json'}})
    .then(function (response) { return response.json(); })
    .then(function (items) {
      items.forEach(function (item) {
        if (item.id === select.value) return;
        var option = document.createElement('option');
        option.value = item.id;
        option.textContent = item.label;
        select.appendChild(option);
      });
    });
});
</script>
</#macro>

<#-- The language select: LANGUAGES holds the Language entity ids. -->
<#macro languageSelect folder>
<select name="language">
  <option value=""></option>
  <#list LANGUAGES as l><option value="${l.id}"<#if folder.language?? && l.id == folder.language.id?c> selected</#if>>${l.label}</option></#list>
</select>
</#macro>

<#macro genderSelect folder>
<select name="gender">
  <option value=""></option>
  <#list GENDERS as g><option value="${g.id}"<#if folder.gender?? && g.id == folder.gender?string> selected</#if>>${g.label}</option></#list>
</select>
</#macro>

<#-- Personal information (step 1 and its update dialog). -->
<#macro personalFields folder>
<fieldset>
  <label>${rc.getMessage("title")} <input name="title" value="${folder.title}"></label>
  <label>${rc.getMessage("hra_ber.first_name")} <input name="firstName" value="${folder.firstName}"></label>
  <label>${rc.getMessage("hra_ber.last_name")} <input name="lastName" value="${folder.lastName}"></label>
  <label>${rc.getMessage("hra_ber.gender")} <@genderSelect folder/></label>
  <label>${rc.getMessage("hra_ber.birthday")} <input type="date" name="birthday" value="${(folder.birthday?string('yyyy-MM-dd'))!}"></label>
  <label>${rc.getMessage("hra_ber.language")} <@languageSelect folder/></label>
  <label>${rc.getMessage("hra_ber.street")} <input name="street" value="${folder.street}"></label>
  <label>${rc.getMessage("hra_ber.no")} <input name="number" value="${folder.number}"></label>
  <label>${rc.getMessage("hra_ber.zip")} <input name="zip" value="${folder.zip}"></label>
  <label>${rc.getMessage("hra_ber.place")} <input name="place" value="${folder.place}"></label>
</fieldset>
</#macro>

<#macro entryFields folder>
<fieldset>
  <label>${rc.getMessage("hra_ber.personal_number")} <input name="personalNumber" value="${folder.personalNumber}"></label>
  <label>${rc.getMessage("hra_ber.entry_date")} <input type="date" name="entryDate" value="${(folder.entryDate?string('yyyy-MM-dd'))!}"></label>
  <label>${rc.getMessage("hra_ber.function")} <input name="function" value="${folder.function}"></label>
  <label>${rc.getMessage("hra_ber.name_line_manager")} <input name="nameLineManager" value="${folder.nameLineManager}"></label>
  <label>${rc.getMessage("hra_ber.monthly_salary_entry_month")} <input type="number" step="any" name="monthlySalaryEntryMonth" value="${folder.monthlySalaryEntryMonth}"></label>
  <label>${rc.getMessage("hra_ber.vacation_current_year")} <input type="number" name="vacationCurrentYear" value="${folder.vacationCurrentYear}"></label>
  <label>${rc.getMessage("hra_ber.target_worktime_current_month")} <input type="number" step="any" name="targetWorktimeCurrentMonth" value="${folder.targetWorktimeCurrentMonth}"></label>
</fieldset>
</#macro>

<#macro welcomeFields folder>
<fieldset>
  <label>${rc.getMessage("hra_ber.welcome_date")} <input type="date" name="welcomeDate" value="${folder.welcomeDate}"></label>
  <label>${rc.getMessage("hra_ber.welcome_time")} <input type="time" name="welcomeTime" value="${folder.welcomeTime}"></label>
  <label><input type="checkbox" name="additionalGreeterChecked" value="true"<#if folder.additionalGreeterChecked!false> checked</#if>>
    ${rc.getMessage("hra_ber.additional_greeter")}</label>
  <input type="hidden" name="_additionalGreeterChecked" value="on">
  <input name="additionalGreeter" value="${folder.additionalGreeter}">
</fieldset>
</#macro>

<#macro probationFields folder>
<fieldset>
  <label>${rc.getMessage("hra_ber.probation_date")} <input type="date" name="probationDate" value="${folder.probationDate}"></label>
  <label>${rc.getMessage("hra_ber.probation_time")} <input type="time" name="probationTime" value="${folder.probationTime}"></label>
  <label>${rc.getMessage("hra_ber.duration_probation")} <input name="durationProbation" value="${folder.durationProbation}"></label>
</fieldset>
</#macro>

<#-- The folder's data as a read-only table (view pages and the overview). -->
<#macro folderTable folder>
<table>
  <tr><th>${rc.getMessage("title")}</th><td>${folder.title}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.first_name")}</th><td>${folder.firstName}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.last_name")}</th><td>${folder.lastName}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.gender")}</th><td><#if folder.gender??>${rc.getMessage("hra_ber.gender." + folder.gender)}</#if></td></tr>
  <tr><th>${rc.getMessage("hra_ber.birthday")}</th><td>${d(folder.birthday)}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.language")}</th><td>${(folder.language.title)!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.street")} / ${rc.getMessage("hra_ber.no")}</th><td>${folder.street} ${folder.number}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.zip")} / ${rc.getMessage("hra_ber.place")}</th><td>${folder.zip} ${folder.place}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.company")}</th><td>${(folder.company.title)!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.jobprofile")}</th><td>${(folder.jobProfile.title)!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.seniority")}</th><td>${(folder.seniority.title)!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.process")}</th><td><#if folder.process??>${rc.getMessage("hra_ber.process." + folder.process)}</#if></td></tr>
  <tr><th>${rc.getMessage("hra_ber.status")}</th><td><#if folder.status??>${rc.getMessage("hra_ber.folder.status." + folder.status)}</#if></td></tr>
  <tr><th>${rc.getMessage("hra_ber.personal_number")}</th><td>${folder.personalNumber}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.entry_date")}</th><td>${d(folder.entryDate)}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.function")}</th><td>${folder.function}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.name_line_manager")}</th><td>${folder.nameLineManager}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.monthly_salary_entry_month")}</th><td>${folder.monthlySalaryEntryMonth}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.vacation_current_year")}</th><td>${folder.vacationCurrentYear}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.target_worktime_current_month")}</th><td>${folder.targetWorktimeCurrentMonth}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.welcome_date")}</th><td>${folder.welcomeDate} ${folder.welcomeTime}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.additional_greeter")}</th><td><#if folder.additionalGreeterChecked!false>${folder.additionalGreeter}</#if></td></tr>
  <tr><th>${rc.getMessage("hra_ber.probation_date")}</th><td>${folder.probationDate} ${folder.probationTime}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.duration_probation")}</th><td>${folder.durationProbation}</td></tr>
</table>
</#macro>

<#-- The page of an update of the folder's data: code names the update (PI, EI, WI, MI), the fields are nested. -->
<#macro updateDialog folder code>
<#local url = rc.contextPath + "/hra_ber/open_folders/" + folder.id?c>
<@layout.page title=rc.getMessage("hra_ber.workflow_action.UPDATE_" + code) + ": " + folder.firstName + " " + folder.lastName>
<form method="post" action="${url}/update_${code?lower_case}" data-json>
  <input type="hidden" name="id" value="${folder.id?c}">
  <#nested>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <a href="${url}/view">${rc.getMessage("hra_ber.overview")}</a>
</form>
</@layout.page>
</#macro>
