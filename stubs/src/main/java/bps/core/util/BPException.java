/* Stand-in for the host platform: a checked error whose message is localized from a key. */
package bps.core.util;

import java.util.Arrays;

public class BPException extends Exception {

    private final String code;
    private final String messageKey;
    private final WEP[] params;

    /** A message key, or a plain text that is shown as it is. */
    public BPException(String keyOrText) {
        this(keyOrText, keyOrText, new WEP[0]);
    }

    public BPException(String code, String messageKey, WEP... params) {
        super(messageKey);
        this.code = code;
        this.messageKey = messageKey;
        this.params = params == null ? new WEP[0] : params;
    }

    public String getCode() {
        return code;
    }

    /** The localized text, its parameters filled into {0}, {1}... in the order given. */
    @Override
    public String getMessage() {
        return MessageUtils.getMessage(messageKey, Arrays.stream(params).map(WEP::getValue).toArray());
    }

    /** One message parameter. */
    public static class WEP {

        private final String name;
        private final Object value;

        public WEP(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }
    }
}
