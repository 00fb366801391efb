<#import "/hra_ber/master/common.ftl" as m>
<@m.titledView "company" company/>
