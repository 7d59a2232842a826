/*
 * Serves GET /veka/status as XML. It reads the inserted card's ICCSN and cover card data from the
 * SmartcardManager, which is looked up through ServiceLocator or injected. The response is the
 * card id plus an identity built from the cover card data.
 */
package ch.hin.cs.client.clientapi.status;

import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.smartcard.SmartcardManager;
import ch.hin.cs.client.covercard.CoverCardInfo;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/veka")
public class StatusResource {

    private SmartcardManager cardService;

    public StatusResource() {
        cardService = ServiceLocator.getService(SmartcardManager.class);
    }

    public StatusResource(SmartcardManager cardService) {
        this.cardService = cardService;
    }

    @GET
    @Path("/status")
    @Produces("application/xml")
    public Response getCardStatus() {
        // Covers a ServiceLocator lookup that returned nothing, answering with a bare 500.
        if (cardService == null) {
            return Response.serverError().build();
        }

        String cardId = cardService.getIccsn();
        // A null ICCSN is read as no card, giving a plain text 404 instead of an XML body.
        if (cardId == null) {
            return Response.status(Response.Status.NOT_FOUND)
                    .type("text/plain")
                    .entity("No card inserted yet")
                    .build();
        }

        CardStatusResponse response = new CardStatusResponse();
        response.setCardId(cardId);

        CoverCardInfo coverCardInfo = cardService.getCoverCardData();
        // Missing cover card data still yields 200, with only the card id filled in.
        if (coverCardInfo != null) {
            response.setIdentity(new IdentityInfo(coverCardInfo));
        }

        return Response.ok(response).build();
    }
}
