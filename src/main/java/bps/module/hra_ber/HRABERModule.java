/*
 * Registers the module with the core platform by supplying its id, version, rights, start hook, a
 * menu that depends on the user's rights, and the modules it depends on. getRights and getMenu use
 * the same three Permissions strings, so the rights this module declares are the ones its menu
 * checks. onStart hands start-up work to LanguageService.
 */
package bps.module.hra_ber;

import bps.core.component.BPS;
import bps.core.module.Dependency;
import bps.core.module.Module;
import bps.core.util.MenuItem;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;
import bps.module.hra_ber.constants.Permissions;
import bps.module.hra_ber.service.master.LanguageService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class HRABERModule implements Module {

  /**
   * Serves both as the value of getId and as the module key passed to every Right in getRights.
   */
  public static final String id = "hra_ber";

  @Autowired
  private BPS bps;

  @Autowired
  private LanguageService languageService;

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getVersion() {
    // Uses the same "001.000" form as the versions required in getDependencies.
    return "001.000";
  }

  @Override
  public List<Right> getRights() {
    // Declares three rights, one for each Permissions constant, all bound to this module's id.
    return Arrays.asList(
        new Right(Permissions.ADMIN, HRABERModule.id),
        new Right(Permissions.MANAGER, HRABERModule.id),
        new Right(Permissions.SUPPORT, HRABERModule.id));
  }

  @Override
  public void onStart() {
    // The only call into LanguageService in this class; it runs on every module start.
    languageService.defaultSet();
  }

  @Override
  public void onClose() {

  }

  @Override
  public List<MenuItem> getMenu(final User user) {
    final List<MenuItem> result = new ArrayList<>();
    // Admin-only block: a header item with no route, then nine master-data items. Each item names
    // "hra_ber.md" as its fifth argument and pairs its list or edit route with a path-prefix
    // array.
    if (user.hasRight(Permissions.ADMIN)) {
      result.add(new MenuItem("hra_ber.md", "hra_ber.menu.master", null, null, null));
      result.add(new MenuItem("hra_ber.md.settings", "hra_ber.menu.master.settings", "hra_ber/master/settings/edit", new String[]{"hra_ber/master/settings/"}, "hra_ber.md", "fa fa-cog"));
      result.add(new MenuItem("hra_ber.md.languages", "hra_ber.menu.master.languages", "hra_ber/master/language/list", new String[]{"hra_ber/master/language/"}, "hra_ber.md", "fa fa-language"));
      result.add(new MenuItem("hra_ber.md.company", "hra_ber.menu.master.company", "hra_ber/master/company/list", new String[]{"hra_ber/master/company/"}, "hra_ber.md", "fa fa-building"));
      result.add(new MenuItem("hra_ber.md.jobprofile", "hra_ber.menu.master.jobprofile", "hra_ber/master/jobprofile/list", new String[]{"hra_ber/master/jobprofile/"}, "hra_ber.md", "fa fa-paperclip"));
      result.add(new MenuItem("hra_ber.md.seniority", "hra_ber.menu.master.seniority", "hra_ber/master/seniority/list", new String[]{"hra_ber/master/seniority/"}, "hra_ber.md", "fa fa-shield"));
      result.add(new MenuItem("hra_ber.md.category", "hra_ber.menu.master.category", "hra_ber/master/category/list", new String[]{"hra_ber/master/category/"}, "hra_ber.md", "fa fa-list-alt"));
      result.add(new MenuItem("hra_ber.md.inventory", "hra_ber.menu.master.inventory", "hra_ber/master/inventory/list", new String[]{"hra_ber/master/inventory/"}, "hra_ber.md", "fa fa-gears"));
      result.add(new MenuItem("hra_ber.md.document", "hra_ber.menu.master.document", "hra_ber/master/document/list", new String[]{"hra_ber/master/document/"}, "hra_ber.md", "fa fa-file-text-o"));
      result.add(new MenuItem("hra_ber.md.checklist", "hra_ber.menu.master.checklist", "hra_ber/master/checklist/list", new String[]{"hra_ber/master/checklist/"}, "hra_ber.md", "fa fa-list-ul"));
    }
    // Holding any one of the three rights adds the administration header and open folders, so a
    // holder of only one of those rights who passes this check gets two items. The nested check
    // then adds the archive entry only for admins.
    if (user.hasAtLeastRight(Permissions.ADMIN, Permissions.MANAGER, Permissions.SUPPORT)) {
      result.add(new MenuItem("hra_ber", "hra_ber.menu.administration", null, null, null));
      result.add(new MenuItem("hra_ber.open_folders", "hra_ber.menu.open_folders", "hra_ber/open_folders/list", new String[]{"hra_ber/open_folders/"}, "hra_ber", "fa fa-folder"));
      if (user.hasAtLeastRight(Permissions.ADMIN)) {
        result.add(new MenuItem("hra_ber.archive", "hra_ber.menu.archive", "hra_ber/archive/list", new String[]{"hra_ber/archive/"}, "hra_ber", "fa fa-archive"));
      }
    }
    // Items are returned in insertion order, with the master-data group first and the
    // administration group after it.
    return result;
  }


  /**
   * vraci zavislosti modulu
   *
   * @return zavislosti
   */
  @Override
  public List<Dependency> getDependencies() {
    // Lists three other modules by id, each at version "001.000".
    return Arrays.asList(
        new Dependency("org", "001.000"),
        new Dependency("epd", "001.000"),
        new Dependency("sap", "001.000")
    );
  }
}
