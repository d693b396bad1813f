/*
 * A persisted link between two orders, stored in the order_relations table, with a relation type.
 * A relation is built either from two Order objects held only in memory or from two unique id
 * strings. Only the id strings and the type are listed among META's properties. The type is stored
 * as its enum ordinal through getRelationTypeCode and setRelationTypeCode.
 */
package com.selsavio.cordage.orders;

import com.selsavio.cordage.model.DatabaseModelEntry;
import com.selsavio.cordage.model.DatabaseModelEntryMeta;
import com.selsavio.cordage.model.ModelServiceProvider;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.java4swift.annotations.NoSwift;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class OrderRelation extends DatabaseModelEntry<OrderRelation> {
    public static final DatabaseModelEntryMeta<OrderRelation> META;

    static {
        // The column and property arrays are paired by position: internalid maps to "-Pk",
        // from_unique_id to fromUniqueId, to_unique_id to toUniqueId, and relation_type to
        // relationTypeCode.
        META = (DatabaseModelEntryMeta<OrderRelation>)(
                new DatabaseModelEntryMeta<OrderRelation>(
                        "order_relations",
                        new String[] {"internalid", "from_unique_id", "to_unique_id", "relation_type"},
                        new String[] {"-Pk", "fromUniqueId", "toUniqueId", "relationTypeCode"},
                        OrderRelation.class
                ) )
                .withServiceClass( ModelServiceProvider.getInstance().getOrderRelationServiceClass() )
                .setPropertyGetterToEffectiveGetterOnly("fromUniqueId")
                .setPropertyGetterToEffectiveGetterOnly("toUniqueId");
    };


    private Logger log = Logger.getLogger(OrderRelation.class);

    private Order parent;
    private Order child;
    private String fromUniqueId;
    private String toUniqueId;
    private OrderRelationType relationType;

    /**
     * This constructor sets only the Order references and leaves both unique ids null.
     */
    public OrderRelation(Order parent, Order child, OrderRelationType relationType){
        this.parent = parent;
        this.child = child;
        this.relationType = relationType;
    }
    public OrderRelation(String fromUniqueId, String toUniqueId, OrderRelationType relationType){
        this.fromUniqueId = fromUniqueId;
        this.toUniqueId = toUniqueId;
        this.relationType = relationType;
    }
    public OrderRelation(){
        // The (String) cast picks the id-based constructor; a bare null would match both
        // three-argument constructors.
        this((String)null, null, null);
    }
    public Order getParent() { return parent; }
    public Order getChild() { return child; }

    public OrderRelationType getRelationType() { return relationType; }

    public String getFromUniqueId(){ return fromUniqueId; }
    public void setFromUniqueId(String fromUniqueId){ this.fromUniqueId = fromUniqueId; }
    public String getToUniqueId(){ return toUniqueId; }
    public void setToUniqueId(String toUniqueId){ this.toUniqueId = toUniqueId; }

    public void setRelationType( OrderRelationType relationType ) { this.relationType = relationType; }
    /**
     * Stores the enum ordinal, for example SPLIT gives 2. This requires a non-null relation type,
     * and reordering the enum constants would change what every stored code means.
     */
    @NotNull public DBInt getRelationTypeCode() { return DBInt.of( getRelationType().ordinal() ); }
    /**
     * A code of 3 resolves to COMBINE. Any code outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setRelationTypeCode(@NotNull DBInt code) { setRelationType( OrderRelationType.values()[ code.intValue() ] ); }

    @Override
    public String toString() {
        return String.format("[OrderRelation %s fromUniqueId = %s toUniqueId = %s]", getRelationType().name(), getFromUniqueId(), getToUniqueId());
    }

    @Override
    @NotNull
    @NoSwift
    public DatabaseModelEntryMeta<OrderRelation> getMeta() { return META; }
}
