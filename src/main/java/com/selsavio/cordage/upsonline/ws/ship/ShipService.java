/*
 * Runs a two-step UPS shipment for one order. confirm sends a confirm request for the order,
 * optionally for a single box, and returns the reply. accept sends that reply back to complete the
 * shipment, so confirm must run first and its result must be handed to accept. Both requests use
 * the test flag fixed at construction.
 */
package com.selsavio.cordage.upsonline.ws.ship;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.upsonline.UPSAccount;
import com.selsavio.cordage.xml.XMLResponseDocument;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public class ShipService
{
    @NotNull private final Order order;
    private final boolean isTestEnvironment;
    @NotNull private final UPSAccount account;

    public ShipService(boolean isTestMode, @NotNull Order o, @NotNull UPSAccount account)
    {
        this.order = o;
        this.isTestEnvironment = isTestMode;
        this.account = account;
    }

    public XMLResponseDocument confirm(@Nullable OrderBox box) throws SAXException, IOException
    {
        UPSConfirmRequest confirmRequest = new UPSConfirmRequest();
        confirmRequest.setTarget(order);
        // Negotiated rates are requested only when the account is authenticated.
        confirmRequest.setNegotiatedRates(account.isAuthenticated());
        confirmRequest.isTestEnvironment = this.isTestEnvironment;
        confirmRequest.setBox(box);
        XMLResponseDocument confirmResponse = confirmRequest.send();
        return confirmResponse;
    }

    /**
     * Pass the document that confirm returned; the box is only forwarded to the accept request.
     */
    public XMLResponseDocument accept(XMLResponseDocument confirmResponse, @Nullable OrderBox box) throws SAXException, IOException
    {
        UPSAcceptRequest acceptRequest = new UPSAcceptRequest();
        acceptRequest.setTarget(confirmResponse);
        acceptRequest.isTestEnvironment = this.isTestEnvironment;
        acceptRequest.setBox(box);
        XMLResponseDocument acceptResponse = acceptRequest.send();
        return acceptResponse;
    }

    public @NotNull UPSAccount getAccount()
    {
        return account;
    }
}
