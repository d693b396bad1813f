/*
 * Groups the fixed choice lists for account sign-up: account types, security questions, credit
 * card types and promo codes. Each nested type extends Option with a description and a code. Each
 * has a private constructor, so only the listed instances exist, and exposes them in creation
 * order through a static OptionList.
 */
package com.selsavio.cordage.stamps.ws;

import com.selsavio.cordage.util.Option;
import com.selsavio.cordage.util.OptionList;

import org.jetbrains.annotations.NotNull;

public class StampsSignUpOptions
{
    public static class StampsAccountType extends Option
    {
        @NotNull
        public static OptionList values = new OptionList();
        /**
         * Runs once when the class is first initialized, so values is filled before any caller can
         * read it.
         */
        static
        {
            values.add( new StampsAccountType( "Personal/Individual", "Individual" ) );
            values.add( new StampsAccountType( "Home Office", "HomeOffice" ) );
            values.add( new StampsAccountType( "Home-based Business", "HomeBasedBusiness" ) );
            values.add( new StampsAccountType( "Office-based Business", "OfficeBasedBusiness" ) );
        }

        private StampsAccountType( String description, String code )
        {
            super( description, code );
        }
    }

    public static class StampsSecurityQuestion extends Option
    {
        /**
         * Each of these lists is public and not final, so reassigning one replaces its choices for
         * every user.
         */
        public static OptionList values = new OptionList();

        static
        {
            values.add( new StampsSecurityQuestion( "What is your mother's maiden name?", "MothersMaidenName" ) );
            values.add( new StampsSecurityQuestion( "What is your pet's name?", "PetsName" ) );
            values.add( new StampsSecurityQuestion( "What is your city of birth?", "BirthCity" ) );
            values.add( new StampsSecurityQuestion( "Last 4 digits of your Social Security number.", "Last4SocialSecurityNumber" ) );
            values.add( new StampsSecurityQuestion( "Last 4 digits of your driver's license number.", "Last4DriversLicense" ) );
        }

        private StampsSecurityQuestion( String description, String code )
        {
            super( description, code );
        }
    }

    public static class StampsCreditCardType extends Option
    {
        public static OptionList values = new OptionList();

        static
        {
            values.add( new StampsCreditCardType( "Visa" ) );
            values.add( new StampsCreditCardType( "MasterCard" ) );
            values.add( new StampsCreditCardType( "American Express" ) );
            values.add( new StampsCreditCardType( "Discover" ) );
        }

        private StampsCreditCardType( String description )
        {
            // The code is the description with its spaces removed, so American Express gets
            // AmericanExpress while Visa stays Visa.
            super( description, description.replaceAll( " ", "" ) );
        }
    }

    public static class StampsPromoCode extends Option
    {
        /**
         * Declared before the constants because static fields initialize in textual order. The
         * constructor adds each instance to this list, which would still be null if it were
         * declared after them.
         */
        public static OptionList values = new OptionList();

        public static final StampsPromoCode REGULAR_ACCOUNT = new StampsPromoCode( "Regular account", "examplecorp4" );
        public static final StampsPromoCode FREE_BUNDLE_ACCOUNT = new StampsPromoCode( "Standard plan bundle", "examplecorp-01" );
        public static final StampsPromoCode PREMIUM_BUNDLE_ACCOUNT = new StampsPromoCode( "Premium plan bundle", "examplecorp-01" );

        private StampsPromoCode( String description, String code )
        {
            super( description, code );
            values.add( this );
        }

        /**
         * True for any promo code not equal to REGULAR_ACCOUNT. The two bundle constants differ
         * from it in both description and code, so both return true.
         */
        public boolean isBundleAccount()
        {
            return !equals( REGULAR_ACCOUNT );
        }
    }
}
