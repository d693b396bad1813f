/*
 * Postage account whose values all live in the inherited settings map, read and written through
 * string keys and typed accessors. The account number and pass phrase serve as the username and
 * password of the shared account type, and the account counts as configured only when both are
 * non-empty. Each getter supplies a default when its setting is absent or unusable. toJSONObject
 * adds those effective values to the base JSON, and contract ids are stored as one comma-joined
 * string.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.base.Icons;
import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.express1optin.Express1OptinSupport;
import com.selsavio.cordage.plugins.MapPropertyAccessor;
import com.selsavio.cordage.plugins.ShipperPostageAccount;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.dbtypes.DBBoolean;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndiciaAccount extends ShipperPostageAccount implements Express1OptinSupport {

    public static final String PREF_ACCOUNT_NUMBER = "accountNumber";
    public static final String PREF_PASS_PHRASE = "passPhrase";
    public static final String PREF_STEALTH_POSTAGE = "stealthPostage";
    public static final String PREF_DEFAULT_PACKAGE_TYPE = "defaultPackageType";
    public static final String PREF_DELIVERY_CONFIRMATION = "deliveryConfirmation";
    public static final String SETTING_USE_EXPRESS1_FOR_PRIORITY_MAIL_TYPES = "USE_EXPRESS1_FOR_PRIORITY_MAIL_TYPES";
    public static final String CONTRACTS_ID = "contractsId";

    /**
     * Each accessor converts the raw map entry under its key to a DBBoolean and works on the
     * settings passed in on every call, holding no value itself.
     */
    private final PropertyAccessor<DBBoolean> stealthPostageAccessor = new MapPropertyAccessor( PREF_STEALTH_POSTAGE ).withConversionTo(
        DBBoolean.class );
    private final PropertyAccessor<DBBoolean> deliveryConfirmationAccessor = new MapPropertyAccessor( PREF_DELIVERY_CONFIRMATION ).withConversionTo(
        DBBoolean.class );
    private final PropertyAccessor<DBBoolean> useExpress1ForPriorityMailTypes = new MapPropertyAccessor(
        SETTING_USE_EXPRESS1_FOR_PRIORITY_MAIL_TYPES ).withConversionTo(
        DBBoolean.class );

    /**
     * Built once during class initialization from whatever factory the provider singleton holds at
     * that moment, so a replacement factory must be set before this class is first loaded; account
     * number is bound as username and pass phrase as password.
     */
    public static AccountType ENDICIA_ACCOUNT_TYPE = EndiciaAccountTypeFactoryProvider.getInstance().getEndiciaAccountTypeFactory().makeAccountType
        ( "Endicia",
                                                                                                                                               Icons.
                                                                                                                                                   endiciaSmallIcon,
                                                                                                                                               Icons.
                                                                                                                                                   endiciaMediumIcon ).setUsernamePropertyName(
        PREF_ACCOUNT_NUMBER ).setPasswordPropertyName( PREF_PASS_PHRASE ).setOrder( 4 );

    /**
     * Shared result for the no-contracts case, so every empty read returns this same array
     * instance.
     */
    private static final String[] EMPTY_STRINGS = new String[] {  };

    public EndiciaAccount( ShippingModule module, ModuleConfiguration settings )
    {
        super( ENDICIA_ACCOUNT_TYPE, module, settings );
    }

    /**
     * Starts from an empty settings map, so every getter gives its default: hidden postage on,
     * delivery confirmation off, package type Parcel, no contract ids.
     */
    public EndiciaAccount(ShippingModule module )
    {
        this( module, new ModuleConfiguration(null, new HashMap<String, String>( ) ) );
    }

    @Override
    public boolean isConfigured()
    {
        return StringUtils.isNotEmpty( getUsername() ) && StringUtils.isNotEmpty( getPassword() );
    }

    /**
     * Not the negation of isConfigured: with only one of the two values filled in, the account is
     * neither configured nor missing everything.
     */
    @Override
    public boolean areAllRequiredPropertiesMissing() //hidden postage is not required
    {
        return StringUtils.isEmpty( getUsername() ) && StringUtils.isEmpty( getPassword() );
    }

    @Override
    public String getDescription() {
        return isConfigured() ? getUsername() : super.getDescription();
    }

    @Override
    public boolean isHiddenPostage( )
    {
        // An absent value counts as hidden postage turned on, whereas delivery confirmation below
        // treats an absent value as off.
        final DBBoolean value = stealthPostageAccessor.getValue( settings );
        return null == value || value.booleanValue( true );
    }

    public void setHiddenPostage( boolean value )
    {
        stealthPostageAccessor.setValue( settings, DBBoolean.of( value ) );
    }

    public String getDefaultPackageType( )
    {
        // A stored name matching no shape's display name (ignoring case), or no stored name, falls
        // back to "Parcel"; a match is returned as stored, so "parcel" stays lowercase.
        String selected = getSetting( PREF_DEFAULT_PACKAGE_TYPE );
        if ( null == EndiciaMailpieceShape.match( selected ) )
            selected = EndiciaMailpieceShape.Parcel.toString( );
        return selected;
    }

    public void setDefaultPackageType( String defaultPackageType )
    {
        setSetting( PREF_DEFAULT_PACKAGE_TYPE, defaultPackageType );
    }

    @Override
    public boolean isDeliveryConfirmation()
    {
        final DBBoolean value = deliveryConfirmationAccessor.getValue( settings );
        return null != value && value.booleanValue( false );
    }

    public void setDeliveryConfirmation( boolean value )
    {
        deliveryConfirmationAccessor.setValue( settings, DBBoolean.of( value ) );
    }

    @Override
    @NotNull
    public DBBoolean isUseExpress1ForPriorityMailTypes() {
        return useExpress1ForPriorityMailTypes.getValue( settings );
    }

    @Override
    public void setUseExpress1ForPriorityMailTypes( @NotNull DBBoolean value ) {
        useExpress1ForPriorityMailTypes.setValue( settings, value );
    }

    public void setContractsId(@NotNull String[] contractsId ) {
        // An empty array stores null, clearing the setting; otherwise ids are joined, e.g.
        // {"A1","B2"} becomes "A1,B2", so an id containing a comma would come back split in two.
        String contractsIdString = contractsId.length > 0? String.join(",", contractsId) : null;
        setSetting(CONTRACTS_ID, contractsIdString);
    }

    @NotNull
    public String[] getContractsId() {
        // Reverses setContractsId: a missing setting gives the shared empty array, otherwise the
        // text is split on commas.
        String contractsIdString = getSetting(CONTRACTS_ID);
        if(contractsIdString == null) {
            return EMPTY_STRINGS;
        }else {
            return contractsIdString.split(",");
        }
    }

    @Override
	public JSONObject toJSONObject() throws JSONException
	{
		// putOpt skips null values, so the Express1 key appears only when that setting is set, and
		// the contracts key only when at least one id is stored.
		return super.toJSONObject()
		            .putOpt( "stealthPostage", isHiddenPostage() )
		            .putOpt( "defaultPackageType", getDefaultPackageType() )
		            .putOpt( "deliveryConfirmation", isDeliveryConfirmation() )
		            .putOpt( SETTING_USE_EXPRESS1_FOR_PRIORITY_MAIL_TYPES, isUseExpress1ForPriorityMailTypes().isSet() ? isUseExpress1ForPriorityMailTypes().booleanValue(false) : null )
		            .putOpt( CONTRACTS_ID, getContractsId().length > 0 ? new JSONArray(getContractsId()) : null) ;
	}
    @Override
    public boolean matchesSettings( @NotNull final JSONObject settings )
    {
        // The isConfigured check guarantees a non-empty username before equals; optString yields
        // an empty string for an absent key, so such settings never match.
        return isConfigured() && getUsername().equals( settings.optString( PREF_ACCOUNT_NUMBER ) );
    }

    @Override
    @NotNull
    public String getTrueKeyServiceName() {
        return "Endicia";
    }
}
