<#import "/hra_ber/master/common.ftl" as m>
<@m.titledForm "company" company "hra_ber.add" "add"/>
