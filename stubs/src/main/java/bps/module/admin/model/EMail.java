/* Stand-in for the admin module of the host platform: a mail to send. */
package bps.module.admin.model;

public class EMail {

    private String to;
    private String subject;
    private String text;
    private String contentType = "text/plain";

    public EMail() {
    }

    public EMail(String to, String subject, String text) {
        this.to = to;
        this.subject = subject;
        this.text = text;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
