/*
 * Produces a 500 error page that replaces the title, the request message key and the description
 * with its own messages, and leaves the identity and technical sections out of the body. The
 * status line, headers, head and padding come from ErrorPageGenerator.
 */
package ch.hin.cs.client.errorpage;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.util.ByteUtil;

import java.io.IOException;
import java.io.OutputStream;

public class NoSupportErrorPageGenerator extends ErrorPageGenerator {

    NoSupportErrorPageGenerator(Configuration configuration, Identity identity) {
        super(configuration, identity);
    }

    /**
     * {@inheritDoc}
     * 
     * @see ch.hin.cs.client.errorpage.ErrorPageGenerator#getTitle()
     */
    @Override
    public String getTitle() {
        // Translated on every call; buildHeading picks this up instead of the inherited title
        // field.
        return translate("NoHinSupportErrorPageGenerator.Title.Page");
    }

    @Override
    protected String getErrorMessageKey() {
        return "NoHinSupportErrorPageGenerator.ErrorMessage";
    }

    /**
     * {@inheritDoc}
     * 
     * @see ch.hin.cs.client.errorpage.ErrorPageGenerator#writeBody(java.io.OutputStream)
     */
    @Override
    protected void writeBody(OutputStream outputStream) throws IOException {
        // Mirrors the parent's section order without the identity and technical sections. The
        // padding loop is repeated here so the page still exceeds 512 bytes.
        outputStream.write(buildHeading());

        outputStream.write(buildRequestInfo());
        outputStream.write(hrLine);

        outputStream.write(buildDescription());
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

    @Override
    protected byte[] buildDescription() {
        StringBuilder result = new StringBuilder();

        result.append("\r\n");
        result.append("<p>");
        result.append("\r\n");
        result.append(translate("NoHinSupportErrorPageGenerator.Title.ErrorMessage"));
        result.append("\r\n");
        result.append("</p>");

        return ByteUtil.toBytes(result.toString());
    }

}
