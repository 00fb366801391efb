/* Stand-in for the host platform: one entry of the main menu. */
package bps.core.util;

public class MenuItem {

    private final String id;
    private final String msgKey;
    private final String url;
    private final String[] urlPrefixes;
    private final String parentId;
    private final String iconClass;

    public MenuItem(String id, String msgKey, String url, String[] urlPrefixes, String parentId) {
        this(id, msgKey, url, urlPrefixes, parentId, null);
    }

    public MenuItem(String id, String msgKey, String url, String[] urlPrefixes, String parentId, String iconClass) {
        this.id = id;
        this.msgKey = msgKey;
        this.url = url;
        this.urlPrefixes = urlPrefixes;
        this.parentId = parentId;
        this.iconClass = iconClass;
    }

    public String getId() {
        return id;
    }

    public String getMsgKey() {
        return msgKey;
    }

    public String getUrl() {
        return url;
    }

    public String getParentId() {
        return parentId;
    }

    public String getIconClass() {
        return iconClass;
    }
}
