/*
 * Checked exception for failed Endicia calls that keeps a numeric error code next to a user-facing
 * message. Known codes replace the server's text with a fixed message, with the module's debug
 * name filled into the purchase link; other codes keep the server text with typographic quotes
 * turned into ASCII. The two create factories parse the status code and pick the message, and the
 * Order variant first turns any SortType complaint into a link to that order's sort-type field.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.data.InspectorLink;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderService;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class EndiciaException
    extends Exception
{
    private static final int NOT_ENOUGH_FUNDS_CODE = 12503;
    private static final int SERVICE_NOT_AVAILABLE_TO_DESTINATION = 3024;
    private static final String MISSING_SORT_TYPE_FIELD = "A Sort Type is required for this shipment. <a href='%s'>Edit Sort Type</a>";
    /**
     * Built from alternating code and message entries; only these five codes get a replacement
     * message, and only the funds message holds the __MODULE_NAME__ placeholder.
     */
    private static final Map<Integer,String> codesToMessages = CoreUtil.map( new Object[] { 12101, "Invalid account number.",
                                                                                    12103, "Account is not active.",
                                                                                    12104, "Account does not have enough postage balance.",
                                                                                    12507, "Invalid pass phrase.",
                                                                                    NOT_ENOUGH_FUNDS_CODE, "There are not enough funds in the Endicia account. <a href=\"http://readyshipper/__MODULE_NAME__/purchase\">Click here to purchase more postage.</a>" },
                                                                                    Integer.class, String.class );

    /**
     * -1 marks an absent or unparseable code, which matches neither of the error checks below.
     */
    private final int errorCode;


    public EndiciaException( String message ) {
        super( clearMessage(message ) );
        this.errorCode = -1;
    }

    public EndiciaException( int errorCode, String message, ShippingModule shippingModule ) {
        // shippingModule is dereferenced only when the code is in the map; e.g. 12503 yields the
        // funds message with the module's debug name in the link, while 3024 keeps the server's
        // own text.
        super( codesToMessages.containsKey( errorCode ) ? codesToMessages.get( errorCode ).replaceAll( "__MODULE_NAME__", shippingModule.getDebugName() ) : clearMessage(message ) );
        this.errorCode = errorCode;
    }

    @Nullable
    public static EndiciaException create( DBString statusCode, DBString endiciaMessage, ShippingModule shippingModule )
    {
        int errorCode = -1;
        try
        {
            // Text that does not parse as an int, such as "E12", leaves errorCode at -1 instead of
            // throwing.
            errorCode = Integer.parseInt( statusCode.toString( "0" ) );
        } catch ( NumberFormatException ignored )
        {
        }

        // An empty server message is replaced by a generic one before the constructor does its
        // code lookup.
        return new EndiciaException( errorCode, endiciaMessage.isNotEmpty() ? endiciaMessage.getString( ) : "Unknown Endicia error.",
                                    shippingModule );
    }

    @Nullable
    public static EndiciaException create( DBString statusCode, DBString endiciaMessage, Order order )
    {
        int errorCode = -1;
        try
        {
            errorCode = Integer.parseInt( statusCode.toString( "0" ) );
        } catch ( NumberFormatException ignored )
        {
        }

        // Checked before any code lookup, so a message mentioning SortType always produces the
        // link message with code -1, even when the status was 12503.
        if( endiciaMessage.toString().contains( "SortType" ) ){
            InspectorLink inspectorLink = InspectorLink.create( EndiciaOrder.sortTypeFieldDescription, order, order );
            final String message = String.format( MISSING_SORT_TYPE_FIELD, inspectorLink.getPath() );
            return new EndiciaException( message );
        }

        return new EndiciaException( errorCode, endiciaMessage.isNotEmpty() ? endiciaMessage.getString() : "Unknown Endicia error.",
                                    CoreOrderService.getShippingModule( order ) );
    }
    public boolean isNotEnoughFundsError() {
        return NOT_ENOUGH_FUNDS_CODE == errorCode;
    }

    public boolean isServiceNotAvailableToDestinationError(){
        return SERVICE_NOT_AVAILABLE_TO_DESTINATION == errorCode;
    }

    /**
     * Replaces typographic quotes (U+2019, U+201C, U+201D) that can appear in Endicia responses with plain ASCII quotes.
     * @param message some string
     * @return the string with those characters replaced
     */
    private static String clearMessage( final String message )
    {
	    return message.replaceAll("’","'").replaceAll("“","\"").replaceAll("”","\"");
    }
}
