/*
 * Optional capability for shipping modules: EndiciaLabelRequestData checks whether a module
 * implements it and asks it per box about integrated forms and the 2976 or 2976A types.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.orders.OrderBox;

public interface EndiciaIntegratedFormSupport {

    public boolean isAllowedForIntegratedForm2976( OrderBox orderBox );

    public boolean isAllowedForIntegratedForm2976A( OrderBox orderBox );

    public boolean isAllowedForIntegratedForm( OrderBox orderBox );
}
