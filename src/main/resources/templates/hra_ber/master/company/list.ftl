<#import "/hra_ber/master/common.ftl" as m>
<@m.titledList "company" HRA_BER_COMPANY_FILTER/>
