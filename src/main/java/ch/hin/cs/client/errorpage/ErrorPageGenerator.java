/*
 * Writes a complete raw HTTP/1.0 error response to a stream: status line, fixed headers, a blank
 * line, then an HTML page. The status is fixed at construction to one of six supported codes.
 * writeTo writes the shared head and then calls writeBody, which assembles sections from
 * overridable build methods, so subclasses can change the title, the request message key and which
 * sections appear. All visible text comes from translate, and a padding comment at the end pushes
 * the page past 512 bytes.
 */
package ch.hin.cs.client.errorpage;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.util.ByteUtil;
import ch.hin.cs.client.ui.i18n.Messages;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.MessageFormat;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class ErrorPageGenerator implements ErrorPageContent {

    /**
     * Status lines carry no CRLF; writeStatusLine appends newLine after each one.
     */
    private static final byte[] statusBadRequest = ByteUtil.toBytes("HTTP/1.0 400 Bad Request");
    private static final byte[] statusForbidden = ByteUtil.toBytes("HTTP/1.0 403 Forbidden");
    private static final byte[] statusNotFound = ByteUtil.toBytes("HTTP/1.0 404 Not Found");
    private static final byte[] statusInternalError = ByteUtil.toBytes("HTTP/1.0 500 Internal Server Error");
    private static final byte[] statusNotImplemented = ByteUtil.toBytes("HTTP/1.0 501 Not Implemented");
    private static final byte[] statusGatewayTimeout = ByteUtil.toBytes("HTTP/1.0 504 Gateway Timeout");

    protected static final byte[] newLine = ByteUtil.toBytes("\r\n");
    protected static final byte[] hrLine = ByteUtil.toBytes("<hr/>");

    /**
     * Each header already ends in CRLF. writeTo adds one more CRLF to end the header block. No
     * Content-Length header is sent.
     */
    private static final byte[] serverHeaders = ByteUtil.toBytes("Server: Example-Client\r\n" + "Content-Type: text/html\r\n");

    /**
     * Built once when the class is initialized, so the page title reflects the messages available
     * at that moment; later message changes do not affect it.
     */
    private static final byte[] doctypeHead = buildHead();
    private static final byte[] bodyStart = ByteUtil.toBytes("<body>");
    private static final byte[] bodyEnd = ByteUtil.toBytes("</body></html>");

    protected static final byte[] commentStart = ByteUtil.toBytes("<!--");

    protected static final byte[] commentEnd = ByteUtil.toBytes("-->");

    protected static final byte[] commentPadding = ByteUtil.toBytes("This comment is needed, see http://support.microsoft.com/kb/294807");

    // Enough padding lines to make the page larger than 512 bytes
    protected static final int paddingLines = (512 / commentPadding.length) + 1;

    /**
     * Opens html and head and closes head only; writeTo opens the body. The CSS rules sit inside
     * an HTML comment within the style element.
     */
    private static byte[] buildHead() {

        StringBuilder result = new StringBuilder();

        result.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
        result.append("\r\n");
        result.append("<html>");
        result.append("\r\n");
        result.append("<head>");
        result.append("\r\n");
        result.append("<title>");
        result.append(translate("DefaultErrorPageGenerator.htmlHead"));
        result.append("</title>");
        result.append("\r\n");
        result.append("<style type=\"text/css\">");
        result.append("\r\n");
        result.append("<!--");
        result.append("\r\n");
        result.append("body { padding: 0 24px; margin: 24px auto 24px auto; max-width: 780px; font-family: Verdana, Geneva, Arial, Helvetica, sans-serif; font-size: 13px; }");
        result.append("\r\n");
        result.append(".title { font-weight: bold; }");
        result.append("\r\n");
        result.append("-->");
        result.append("\r\n");
        result.append("</style>");
        result.append("\r\n");
        result.append("</head>");
        result.append("\r\n");

        return ByteUtil.toBytes(result.toString());
    }

    /**
     * The order matters. The message template is HTML-escaped, then every apostrophe is doubled so
     * MessageFormat keeps it literal rather than treating it as a quote, and only then are params
     * substituted, without escaping. Example: "It's {0}" becomes "It''s {0}" and is formatted to
     * "It's " plus the raw parameter. This is how createLink's HTML survives as markup.
     */
    protected static String translate(String msgKey, Object... params) {
        // Always prevent html insertions. Textual parameters have to be escaped
        // manually. Also escape single quotes since that is used for hinting
        // the MessageFormat.
        return MessageFormat.format(StringEscapeUtils.escapeHtml4(Messages.getMessage(msgKey)).replaceAll("'", "''"), params);
    }

    /**
     * This default is overwritten by both constructors.
     */
    private int errorCode = 500;

    private Configuration configuration;
    private Identity identity;

    /**
     * Translated per instance at construction. Subclasses may override getTitle instead, which
     * buildHeading uses.
     */
    private String title = translate("DefaultErrorPageGenerator.Title.Page");

    private String technicalMessage;
    private String requestUrl;

    /**
     * Defaults the status to 500.
     */
    ErrorPageGenerator(Configuration configuration, Identity identity) {
        this(HttpURLConnection.HTTP_INTERNAL_ERROR, configuration, identity);
    }

    /**
     * Configuration must be non-null because the description and identity sections read from it.
     * Identity may be null, which buildIdentity handles. Any status outside the six listed throws
     * before any field is set.
     */
    ErrorPageGenerator(int errorCode, Configuration configuration, Identity identity) {
        if (configuration == null) {
            throw new IllegalArgumentException("The Configuration must not be 'null'!");
        }
        switch (errorCode) {
        case HttpURLConnection.HTTP_BAD_REQUEST:
        case HttpURLConnection.HTTP_FORBIDDEN:
        case HttpURLConnection.HTTP_NOT_FOUND:
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
        case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
        case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
            this.errorCode = errorCode;
            this.configuration = configuration;
            this.identity = identity;
            break;
        default:
            throw new IllegalArgumentException("Unsupported error code!");
        }
    }

    /**
     * The technical message shown on the error page.
     * 
     * @return the technical message
     */
    public String getTechnicalMessage() {
        return technicalMessage;
    }

    /**
     * The title shown on the error page.
     * 
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * The URL of the request which caused this error page to be generated.
     * 
     * @return the request URL
     */
    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * {@inheritDoc}
     * 
     * @see ch.hin.cs.client.errorpage.ErrorPageContent#writeTo(java.io.OutputStream)
     */
    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // first... send the status line
        writeStatusLine(outputStream);

        // then the server headers
        outputStream.write(serverHeaders);
        // This second CRLF, after the one ending the last header, forms the blank line that
        // separates headers from the HTML.
        outputStream.write(newLine);

        // then send the head
        outputStream.write(doctypeHead);
        outputStream.write(newLine);

        outputStream.write(bodyStart);

        // finally... our custom content
        writeBody(outputStream);

        // then the body and html close
        outputStream.write(bodyEnd);
        // Flushes but does not close the stream; the caller keeps ownership of it.
        outputStream.flush();
    }

    /**
     * Sections appear in this order, each followed by a horizontal rule except the heading. The
     * padding comment always comes last, just before bodyEnd.
     */
    protected void writeBody(OutputStream outputStream) throws IOException {
        outputStream.write(buildHeading());

        outputStream.write(buildRequestInfo());
        outputStream.write(hrLine);

        outputStream.write(buildDescription());
        outputStream.write(hrLine);

        outputStream.write(buildIdentity());
        outputStream.write(hrLine);

        outputStream.write(buildTechnicalInfo());
        outputStream.write(hrLine);

        outputStream.write(newLine);
        outputStream.write(commentStart);
        outputStream.write(newLine);

        for (int i = 0; i < paddingLines; i++) {
            outputStream.write(commentPadding);
            outputStream.write(newLine);
        }

        outputStream.write(commentEnd);
        outputStream.write(newLine);
    }

    public void setTechnicalMessage(String technicalMessage) {
        this.technicalMessage = technicalMessage;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /**
     * Escapes the target once and uses it as both href and link text. If href is null, escapeHtml4
     * returns null and the builder appends the text "null".
     */
    private String createLink(String href) {

        // The link target may come from the request, so it is escaped
        String escapedHref = StringEscapeUtils.escapeHtml4(href);

        StringBuilder result = new StringBuilder();

        result.append("<a href=\"");
        result.append(escapedHref);
        result.append("\">");
        result.append(escapedHref);
        result.append("</a>");

        return result.toString();
    }

    protected byte[] buildDescription() {

        StringBuilder result = new StringBuilder();

        result.append("<br/>");
        result.append("\r\n");
        result.append("<p>");
        result.append("\r\n");
        result.append(translate("DefaultErrorPageGenerator.Description.Message"));
        result.append("\r\n");
        result.append("<ul>");
        result.append("\r\n");
        result.append("<li>");
        result.append(translate("DefaultErrorPageGenerator.Description.Solution1"));
        result.append("</li>");
        result.append("\r\n");
        result.append("<li>");
        result.append(translate("DefaultErrorPageGenerator.Description.Solution2"));
        result.append("</li>");
        result.append("\r\n");
        result.append("<li>");
        result.append(translate("DefaultErrorPageGenerator.Description.Solution3"));
        result.append("</li>");
        result.append("\r\n");
        result.append("<li>");
        result.append(translate("DefaultErrorPageGenerator.Description.Solution4"));
        result.append("</li>");
        result.append("\r\n");
        result.append("<li>");
        // The phone number and the escaped support link are passed as parameters 0 and 1 of the
        // message.
        result.append(translate("DefaultErrorPageGenerator.Description.Solution5", configuration.getString("support.phone"),
                createLink(configuration.getString("support.website.url"))));
        result.append("</li>");
        result.append("\r\n");
        result.append("</ul>");
        result.append("\r\n");
        result.append("</p>");
        result.append("<br/>");
        result.append("\r\n");

        return ByteUtil.toBytes(result.toString());
    }

    /**
     * Example: an identity with display name "Display" and login name "login" renders "Display
     * (login)". The parentheses are omitted when the login name is null or empty. The client
     * version comes from the "version.string" setting.
     */
    protected byte[] buildIdentity() {

        StringBuilder result = new StringBuilder();

        result.append("\r\n");
        result.append("<p>");
        result.append("<span class=\"title\">");
        result.append(translate("DefaultErrorPageGenerator.Title.CurrentIdentity"));
        result.append("</span>");
        result.append("\r\n");
        result.append("<span>");
        if (identity == null) {
            result.append(translate("DefaultErrorPageGenerator.NoCurrentIdentity"));
        } else {
            result.append(identity.getDisplayName());
            if (StringUtils.isNotEmpty(identity.getLoginName())) {
                result.append(" (");
                result.append(identity.getLoginName());
                result.append(")");
            }
        }
        result.append("</span>");
        result.append("\r\n");
        result.append("</p>");
        result.append("\r\n");

        result.append("<p>");
        result.append("<span class=\"title\">");
        result.append(translate("DefaultErrorPageGenerator.ClientVersion"));
        result.append("</span>");
        result.append("\r\n");
        result.append("<br/>");
        result.append("\r\n");
        result.append("<span>");
        result.append(configuration.getString("version.string"));
        result.append("</span>");
        result.append("\r\n");
        result.append("</p>");
        result.append("\r\n");

        return ByteUtil.toBytes(result.toString());
    }

    protected byte[] buildHeading() {

        StringBuilder result = new StringBuilder();

        result.append("<h1>");
        // Calls getTitle() rather than reading the field, so a subclass override takes effect
        // here.
        result.append(getTitle());
        result.append("</h1>");
        result.append("\r\n");

        return ByteUtil.toBytes(result.toString());
    }

    protected byte[] buildRequestInfo() {

        StringBuilder result = new StringBuilder();

        result.append("<p>");
        result.append("\r\n");
        // The linked request URL is parameter 0 of the message named by getErrorMessageKey, which
        // subclasses replace.
        result.append(translate(getErrorMessageKey(), createLink(getRequestUrl())));
        result.append("\r\n");
        result.append("</p>");
        result.append("\r\n");
        result.append("<br/>");
        result.append("\r\n");

        return ByteUtil.toBytes(result.toString());
    }

    protected String getErrorMessageKey() {
        return "DefaultErrorPageGenerator.ErrorMessage";
    }

    protected byte[] buildTechnicalInfo() {

        StringBuilder result = new StringBuilder();

        result.append("<br/>");
        result.append("\r\n");
        result.append("<p>");
        result.append("<span class=\"title\">");
        result.append(translate("DefaultErrorPageGenerator.Title.TechnicalMessage"));
        result.append("</span>");
        result.append("\r\n");
        result.append("<br/>");
        result.append("\r\n");
        result.append("<span>");
        // The technical message is escaped here; a null message is appended as the text "null".
        result.append(StringEscapeUtils.escapeHtml4(getTechnicalMessage()));
        result.append("</span>");
        result.append("\r\n");
        result.append("</p>");
        result.append("\r\n");
        result.append("<br/>");
        result.append("\r\n");

        return ByteUtil.toBytes(result.toString());
    }

    /**
     * Both constructors accept only these six codes, so the default branch is reached only if
     * errorCode holds some other value.
     */
    private void writeStatusLine(OutputStream outputStream) throws IOException {
        switch (errorCode) {
        case HttpURLConnection.HTTP_BAD_REQUEST:
            outputStream.write(statusBadRequest);
            outputStream.write(newLine);
            break;
        case HttpURLConnection.HTTP_FORBIDDEN:
            outputStream.write(statusForbidden);
            outputStream.write(newLine);
            break;
        case HttpURLConnection.HTTP_NOT_FOUND:
            outputStream.write(statusNotFound);
            outputStream.write(newLine);
            break;
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
            outputStream.write(statusInternalError);
            outputStream.write(newLine);
            break;
        case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
            outputStream.write(statusNotImplemented);
            outputStream.write(newLine);
            break;
        case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
            outputStream.write(statusGatewayTimeout);
            outputStream.write(newLine);
            break;
        default:
            throw new IllegalStateException("Unsupported HTTP status is currently set!");
        }
    }
}
