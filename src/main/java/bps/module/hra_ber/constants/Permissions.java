/*
 * Holds the three right names. The nested Controller class builds Spring Security hasRole
 * expressions from those names for use in @PreAuthorize, and ANY_USER accepts any of the three
 * rights.
 */
package bps.module.hra_ber.constants;

public final class Permissions {

  public static final String ADMIN = "HRA_ADMIN";
  public static final String MANAGER = "HRA_MANAGER";
  public static final String SUPPORT = "HRA_SUPPORT";

  private Permissions() {
  }

  public final static class Controller {

    public static final String ADMIN = "hasRole('" + Permissions.ADMIN + "')";
    public static final String MANAGER = "hasRole('" + Permissions.MANAGER + "')";
    public static final String ADMIN_MANAGER = "hasRole('" + Permissions.ADMIN + "')" +
            "or hasRole('" + Permissions.MANAGER + "')";
    public static final String ANY_USER = "hasRole('" + Permissions.ADMIN + "')" +
            "or hasRole('" + Permissions.MANAGER + "')" +
            " or hasRole('" + Permissions.SUPPORT + "')";

    private Controller() {
    }
  }
}
