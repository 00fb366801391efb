package bps.module.hra_ber.model.master;

/**
 * Defines whether inventory should be sent through email
 * or addressed to BPS user
 */
public enum InventorySendType
{
    /**
     * Defines, that inventory should be addressed to BPS user.
     */
    BPS_USER,

    /**
     * Defines, that inventory should be sent through email.
     */
    EMAIL;
}
