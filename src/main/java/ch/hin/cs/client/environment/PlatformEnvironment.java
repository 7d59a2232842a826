package ch.hin.cs.client.environment;

import ch.hin.cs.client.application.platform.Platform;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Adds the client platform to the HTTP headers of each outgoing SOAP request, under the same
 * X-HIN-CLIENT-PLATFORM header that the client's other connections carry.
 */
public class PlatformEnvironment implements SOAPHandler<SOAPMessageContext> {

	private final Platform platform;

	public PlatformEnvironment(Platform platform) {
		this.platform = platform;
	}

	@Override
	public boolean handleMessage(SOAPMessageContext context) {
		if (Boolean.TRUE.equals(context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY))) {
			@SuppressWarnings("unchecked")
			Map<String, List<String>> headers = (Map<String, List<String>>) context.get(MessageContext.HTTP_REQUEST_HEADERS);
			headers = headers == null ? new HashMap<String, List<String>>() : new HashMap<String, List<String>>(headers);
			headers.put("X-HIN-CLIENT-PLATFORM", Collections.singletonList(platform.getFamilyName()));
			context.put(MessageContext.HTTP_REQUEST_HEADERS, headers);
		}
		return true;
	}

	@Override
	public boolean handleFault(SOAPMessageContext context) {
		return true;
	}

	@Override
	public void close(MessageContext context) {
	}

	@Override
	public Set<QName> getHeaders() {
		return Collections.emptySet();
	}
}
