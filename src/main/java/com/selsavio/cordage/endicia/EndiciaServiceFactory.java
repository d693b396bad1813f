/*
 * Creates an Endicia web-service client for a non-null shipper postage account and never returns
 * null.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.endicia.ws.EndiciaServiceBase;
import com.selsavio.cordage.plugins.ShipperPostageAccount;

import org.jetbrains.annotations.NotNull;

public interface EndiciaServiceFactory {

    @NotNull
    EndiciaServiceBase createEndiciaService(@NotNull final ShipperPostageAccount account);
}
