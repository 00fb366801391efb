<#import "/hra_ber/master/common.ftl" as m>
<@m.titledList "seniority" HRA_BER_SENIORITY_FILTER/>
