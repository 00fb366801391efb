<#import "/hra_ber/master/common.ftl" as m>
<@m.titledForm "seniority" seniority "hra_ber.edit" seniority.id + "/edit"/>
