package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.validation.PatternValidator;
import ch.hin.cs.client.ui.validation.RangeValidator;
import ch.hin.cs.client.ui.validation.ValidationListener;
import ch.hin.cs.client.ui.widgets.fields.ValidatedTextField;

import java.awt.GridBagConstraints;

/**
 * Form for the upstream proxy through which the client reaches the internet: host and port for
 * HTTP and for HTTPS. An empty host means no proxy. Below it the local ports on which the client's
 * proxies listen.
 */
public class NetworkConfigurationView extends ValidatedFormPanel {
    private ValidatedTextField httpHostField;
    private ValidatedTextField httpPortField;
    private ValidatedTextField httpsHostField;
    private ValidatedTextField httpsPortField;
    private ValidatedTextField[] localPortFields = new ValidatedTextField[4];

    public NetworkConfigurationView() {
        getConstraints().gridwidth = 4;
        addMediumTextArea(Messages.getMessage("NetworkConfigurationView.Proxy.Title"));

        nextRow();
        addTextArea3(Messages.getMessage("NetworkConfigurationView.Proxy.Description"));

        nextRow();
        addVerticalSpace(1);

        nextRow();
        getConstraints().gridwidth = 1;
        httpHostField = addHostRow(Messages.getMessage("NetworkConfigurationView.HttpProxy"));
        httpPortField = addPortField();

        nextRow();
        httpsHostField = addHostRow(Messages.getMessage("NetworkConfigurationView.HttpsProxy"));
        httpsPortField = addPortField();

        nextRow();
        getConstraints().gridwidth = 4;
        addVerticalSpace(10);

        nextRow();
        addMediumTextArea(Messages.getMessage("NetworkConfigurationView.Ports.Title"));

        nextRow();
        addTextArea3(Messages.getMessage("NetworkConfigurationView.Ports.Description"));

        nextRow();
        getConstraints().gridwidth = 1;
        for (int i = 0; i < localPortFields.length; i++) {
            nextRow();
            localPortFields[i] = addPortField(Messages.getMessage("NetworkConfigurationView.Ports." + i));
        }

        nextRow();
        getConstraints().gridwidth = 4;
        buildForm(false);
    }

    /**
     * Places the label and the host field of one row. A host is a name or address without blanks,
     * colons or slashes; it may be empty.
     */
    private ValidatedTextField addHostRow(String label) {
        setHorizontalExpand(false);
        addLabel(label);
        nextColumn();
        setHorizontalExpand(true);
        ValidatedTextField field = addComponent(createTextField());
        field.setValidator(addValidator(new PatternValidator("[^\\s:/]*",
                Messages.getMessage("NetworkConfigurationView.Error.InvalidHost"))));
        nextColumn();
        return field;
    }

    /**
     * Places the port label and the port field after a host field; a port runs from 1 to 65535.
     */
    private ValidatedTextField addPortField() {
        return addPortField(Messages.getMessage("NetworkConfigurationView.Port"));
    }

    /**
     * Places a label and a port field; a port runs from 1 to 65535.
     */
    private ValidatedTextField addPortField(String label) {
        setHorizontalExpand(false);
        addLabel(label);
        nextColumn();
        getConstraints().fill = GridBagConstraints.NONE;
        getConstraints().anchor = GridBagConstraints.WEST;
        ValidatedTextField field = addComponent(new ValidatedTextField(6));
        field.setFont(httpHostField.getFont());
        field.setValidator(addValidator(new RangeValidator(1, 65535,
                Messages.getMessage("NetworkConfigurationView.Error.InvalidPort"))));
        getConstraints().anchor = GridBagConstraints.CENTER;
        getConstraints().fill = GridBagConstraints.HORIZONTAL;
        return field;
    }

    /**
     * Every edit validates its field; the apply button follows the result of all fields.
     */
    @Override
    protected void initForm() {
        getActionRegistry().addListener(new ValidationListener() {
            @Override
            public void validationPerformed(boolean valid) {
                setPrimaryEnabled(valid);
            }
        });
    }

    public String getHttpHost() {
        return httpHostField.getText().trim();
    }

    public int getHttpPort() {
        return Integer.parseInt(httpPortField.getText().trim());
    }

    public String getHttpsHost() {
        return httpsHostField.getText().trim();
    }

    public int getHttpsPort() {
        return Integer.parseInt(httpsPortField.getText().trim());
    }

    public void setHttpProxy(String host, int port) {
        httpHostField.setText(host);
        httpPortField.setText(String.valueOf(port));
    }

    public void setHttpsProxy(String host, int port) {
        httpsHostField.setText(host);
        httpsPortField.setText(String.valueOf(port));
    }

    /** The local ports in the order HTTP, SMTP, POP3, IMAP. */
    public int getLocalPort(int index) {
        return Integer.parseInt(localPortFields[index].getText().trim());
    }

    public void setLocalPort(int index, int port, boolean enabled) {
        localPortFields[index].setText(String.valueOf(port));
        localPortFields[index].setEnabled(enabled);
    }

    public void setHttpEnabled(boolean enabled) {
        httpHostField.setEnabled(enabled);
        httpPortField.setEnabled(enabled);
    }

    public void setHttpsEnabled(boolean enabled) {
        httpsHostField.setEnabled(enabled);
        httpsPortField.setEnabled(enabled);
    }
}
