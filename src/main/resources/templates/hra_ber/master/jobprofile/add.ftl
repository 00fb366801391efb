<#import "/hra_ber/master/common.ftl" as m>
<@m.titledForm "jobprofile" jobProfile "hra_ber.add" "add"/>
