/*
 * Describes OrderBox properties for the field framework. The factory methods build a new
 * FieldDescription on each call, while the static fields are built once when the class
 * initializes. Several descriptions pair an accessor for the box's own stored value with an
 * effective getter that returns what CoreOrderBoxService derives for the box. The class requires
 * PreferencesProvider to hold preferences before it is first loaded, because
 * weightFieldDescription is built during static initialization. Without them, class initialization
 * fails. The standalone accessor and getter fields repeat some of the same access paths outside
 * any FieldDescription.
 */
package com.selsavio.orders;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.PreferencesProvider;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxGetter;
import com.selsavio.cordage.util.GeneralPropertyAccessor;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderBoxFieldDescriptions
{
    /**
     * Shared with getOrderBoxDeliveryConfirmationFieldDescription as its display name.
     */
    public static final String DELIVERY_CONFIRMATION_LABEL = "Delivery Confirmation";

    @NotNull
    public static FieldDescription getDeclaredValueFieldDescription()
    {
        // The accessor reads and writes the declared value stored on the box. The effective getter
        // instead returns CoreOrderBoxService's derived value, so the two can differ.
        return FieldDescription.builder()
                .setDisplayName("Declared Value")
                .setPropertyName("declaredValue")
                .setPropertyClass(DBMoney.class)
                .setAccessor(new OrderBoxAccessor<DBMoney>()
                {
                    @Override
                    public DBMoney getValue(@NotNull OrderBox target)
                    {
                        return target.getDeclaredValue();
                    }

                    @Override
                    public void setValue(@NotNull OrderBox target, @NotNull DBMoney value)
                    {
                        target.setDeclaredValue(value);
                    }
                })
                .setEffectiveGetter(new OrderBoxGetter<DBMoney>()
                {
                    @Override
                    public DBMoney getValue(@NotNull OrderBox orderBox)
                    {
                        return CoreOrderBoxService.getEffectiveDeclaredValue(orderBox);
                    }
                })
                .build();
    }

    @NotNull
    public static FieldDescription getInsuredValueFieldDescription()
    {
        // Same structure as the declared value: raw insured value for editing, derived value from
        // CoreOrderBoxService for the effective reading.
        return FieldDescription.builder()
                .setDisplayName("Insurance Value")
                .setPropertyName("insuredValue")
                .setPropertyClass(DBMoney.class)
                .setAccessor(new OrderBoxAccessor<DBMoney>()
                {
                    @Override
                    public DBMoney getValue(@NotNull OrderBox target)
                    {
                        return target.getInsuredValue();
                    }

                    @Override
                    public void setValue(@NotNull OrderBox target, @NotNull DBMoney value)
                    {
                        target.setInsuredValue(value);
                    }
                })
                .setEffectiveGetter(new OrderBoxGetter<DBMoney>()
                {
                    @Override
                    public DBMoney getValue(@NotNull OrderBox orderBox)
                    {
                        return CoreOrderBoxService.getEffectiveInsuredValue(orderBox);
                    }
                })
                .build();
    }

    public static FieldDescription getGeneralDescriptionField()
    {
        return FieldDescription.builder()
                .setDisplayName("Description")
                .setPropertyName("generalDescription")
                .setAccessor(new OrderBoxAccessor<DBString>()
                {
                    @Override
                    public DBString getValue(@NotNull OrderBox target)
                    {
                        return target.getGeneralDescription();
                    }

                    @Override
                    public void setValue(@NotNull OrderBox target, @NotNull DBString value)
                    {
                        target.setGeneralDescription(value);
                    }
                })
                .setEffectiveGetter(new OrderBoxGetter<DBString>()
                {
                    @Override
                    public DBString getValue(@NotNull OrderBox orderBox)
                    {
                        return CoreOrderBoxService.getEffectiveGeneralDescription(orderBox);
                    }
                })
                .build();
    }

    @NotNull
    public static FieldDescription<OrderBox, DBBoolean> getEffectiveShipperReleaseFieldDescription()
    {
        // The shipper release flag lives on the box's ship options, not on the box itself, so both
        // accessor methods go through getShipOptions.
        return FieldDescription.<OrderBox, DBBoolean>builder()
                .setDisplayName("Shipper Release")
                .setProperty("shipperRelease", DBBoolean.class, new ValueAccessor<DBBoolean, OrderBox>()
                {
                    @Override
                    public void setValue(@NotNull OrderBox box, @NotNull DBBoolean value)
                    {
                        box.getShipOptions().setShipperRelease(value);
                    }

                    @Override
                    @Nullable
                    public DBBoolean getValue(@NotNull OrderBox box)
                    {
                        return box.getShipOptions().getShipperRelease();
                    }
                })
                .setEffectiveGetter(new ValueGetter<DBBoolean, OrderBox>()
                {
                    @Override
                    @Nullable
                    public DBBoolean getValue(@NotNull OrderBox box)
                    {
                        return CoreOrderBoxService.isEffectiveShipperRelease(box);
                    }
                })
                .setEnabled(new Predicate<OrderBox>()
                {
                    @Override
                    public boolean apply(@NotNull OrderBox box)
                    {
                        return CoreOrderBoxService.isEffectiveShipperReleaseEnabled(box);
                    }
                })
                .setToolTip("Indicates that the package may be released by driver without a signature from the consignee")
                .build();
    }

    @NotNull
    public static FieldDescription getCodFieldDescription()
    {
        // The nested property path "shipOptions.cod" reaches the flag on the ship options. The
        // editor works with a plain Boolean, converted to and from DBBoolean by the two
        // transformers.
        return FieldDescription.builder()
                .setDisplayName("COD")
                .setProperty("shipOptions.cod", DBBoolean.class)
                .setNatureOverride("OrderBoxShipOptions.cod")
                .setEditorValueClass(Boolean.class)
                .setEditorToPropertyTransformers(DBBoolean.fromBoolean, DBBoolean.toBoolean)
                .build();
    }


    /**
     * The property is named "overrideItems", but the accessor maps it to the box's
     * override-international-items flag, and it holds a plain Boolean rather than a DBBoolean.
     */
    public static final FieldDescription<OrderBox, Boolean> overrideItemsField = FieldDescription.<OrderBox, Boolean>builder()
            .setDisplayName("Override items")
            .setProperty("overrideItems", Boolean.class, new ValueAccessor<Boolean, OrderBox>()
            {
                @Override
                @Nullable
                public Boolean getValue(@NotNull OrderBox target)
                {
                    return target.isOverrideInternationalItems();
                }

                @Override
                public void setValue(@NotNull OrderBox target, @NotNull Boolean value)
                {
                    target.setOverrideInternationalItems(value);
                }
            })
            .setToolTip("Override existing items with values of weight, declared value and description from box.")
            .build();

    @NotNull
    public static FieldDescription getWeightFieldDescription()
    {
        // The weight unit is read once here and captured by the transformers. A later change to
        // the unit preference doesn't affect a description that has already been built.
        final Preferences preferences = PreferencesProvider.getInstance().getPreferences();
        // Throws NullPointerException with this message when no preferences are loaded. During
        // static initialization that makes the class fail to load.
        Preconditions.checkNotNull(preferences, "PreferencesProvider is not initialized");
        final DBWeight.Unit unit = preferences.getWeightUnits();

        return FieldDescription.builder()
                .setDisplayName("Override Weight")
                .setProperty("weight", DBWeight.class)
                .setEditorValueClass(String.class)
                .setEditorToPropertyTransformers(new DBWeight.FromString(unit), new DBWeight.ToString(unit, "<not set>"))
                .build();
    }

    @NotNull
    public static final FieldDescription weightFieldDescription = getWeightFieldDescription();

    /**
     * The label says "Package Size", but the bound property is containerPackageSize, a plain
     * String.
     */
    public static FieldDescription packageSizeField = FieldDescription.builder()
            .setDisplayName("Package Size")
            .setProperty("containerPackageSize", String.class)
            .build();

    @NotNull
    public static PropertyAccessor generalDescriptionProperty = new GeneralPropertyAccessor(
            "generalDescription",
            DBString.class,
            OrderBox.shipOptionsTransformer);

    @NotNull
    public static ValueGetter effectiveGeneralDescriptionProperty = new OrderBoxGetter<DBString>()
    {
        @Override
        @Nullable
        public DBString getValue(@NotNull OrderBox orderBox)
        {
            return CoreOrderBoxService.getEffectiveGeneralDescription(orderBox);
        }
    };

    @NotNull
    public static PropertyAccessor shipperReleaseProperty = new GeneralPropertyAccessor(
            "shipperRelease",
            DBBoolean.class,
            OrderBox.shipOptionsTransformer);

    @NotNull
    public static ValueGetter effectiveShipperReleaseProperty = new OrderBoxGetter<DBBoolean>()
    {
        @Override
        @Nullable
        public DBBoolean getValue(@NotNull OrderBox orderBox)
        {
            return CoreOrderBoxService.isEffectiveShipperRelease(orderBox);
        }
    };

    @NotNull
    public static GeneralPropertyAccessor declaredValueProperty = new GeneralPropertyAccessor("declaredValue", DBMoney.class);

    @NotNull
    public static ValueGetter effectiveDeclaredValueProperty = new OrderBoxGetter<DBMoney>()
    {
        @Override
        @Nullable
        public DBMoney getValue(@NotNull OrderBox orderBox)
        {
            return CoreOrderBoxService.getEffectiveDeclaredValue(orderBox);
        }
    };

    public static FieldDescription getOrderBoxDeliveryConfirmationFieldDescription()
    {
        // Sets only the display name: no property, accessor or getter is attached.
        return FieldDescription.builder().setDisplayName(OrderBoxFieldDescriptions.DELIVERY_CONFIRMATION_LABEL).build();
    }


}
