/*
 * Lists the sources a box's general description text can be taken from. Each constant pairs a
 * display label with an OrderBox.GeneralDescriptionCalculation. getDescription runs the chosen
 * constant's calculation on the given box, and toString returns the label for display.
 */
package com.selsavio.orders;

import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum GeneralDescriptionOption {
    /**
     * Although labelled "None", this option returns the general description already held in the
     * box's ship options, not an empty value.
     */
    Default("None", new OrderBox.GeneralDescriptionCalculation() {
        @NotNull
        public DBString getDescription(@NotNull OrderBox box) {
            return box.getShipOptions().getGeneralDescription();
        }
    }),
    ItemDescriptions("Item Description(s)", new OrderBox.GeneralDescriptionCalculation() {
        @NotNull
        public DBString getDescription(@NotNull OrderBox box) {
            return DBString.of(CoreOrderBoxService.getItemDescriptions(box));
        }
    }),
    /**
     * Wraps the box's own part numbers text in a DBString.
     */
    PartNumbers("Part Number(s)", new OrderBox.GeneralDescriptionCalculation() {
        @NotNull
        public DBString getDescription(@NotNull OrderBox box) {
            return DBString.of(box.getPartNumbers());
        }
    }),
    /**
     * Message and both references are read from the order that owns the box, not from the box
     * itself.
     */
    Message("Message", new OrderBox.GeneralDescriptionCalculation() {
        public DBString getDescription(@NotNull OrderBox box) {
            return box.getOrder().getMessage();
        }
    }),
    /**
     * References are read by zero-based index, so Reference 1 is index 0 and Reference 2 is index
     * 1.
     */
    Reference1("Reference 1", new OrderBox.GeneralDescriptionCalculation() {
        @NotNull
        public DBString getDescription(@NotNull OrderBox box) {
            return box.getOrder().getReference(0);
        }
    }),
    Reference2("Reference 2", new OrderBox.GeneralDescriptionCalculation() {
        @NotNull
        public DBString getDescription(@NotNull OrderBox box) {
            return box.getOrder().getReference(1);
        }
    });

    private String name;
    private OrderBox.GeneralDescriptionCalculation generalDescriptionCalculation;

    GeneralDescriptionOption(String name, OrderBox.GeneralDescriptionCalculation generalDescriptionCalculation) {
        this.name = name;
        this.generalDescriptionCalculation = generalDescriptionCalculation;
    }

    public String getName() {
        return name;
    }

    /**
     * Declared nullable because at least one calculation, Message, carries no non-null annotation.
     */
    @Nullable
    public DBString getDescription(OrderBox box) {
        return generalDescriptionCalculation.getDescription(box);
    }

    public String toString() {
        return getName();
    }
}
