/*
 * Turns a parsed automation filter expression into a Guava predicate that can be applied to
 * orders, order boxes or order items. The visitor walks the ANTLR parse tree bottom-up. Literal
 * nodes record their parsed value (text, number, date, money, length or weight) in a per-node map.
 * Compound nodes first visit their children and then combine the children's recorded predicates
 * with and, or and not. Comparison nodes pick a predicate builder from the type of the right-hand
 * value or from the named aggregate operation, and the built predicates look up the left-hand
 * property on each object only when applied. Visit the whole tree first, then call getPredicate
 * with its root; protected hooks and shouldReducePredicate let a subclass take over comparisons so
 * their nodes record no predicate.
 */
package com.selsavio.cordage.plugins.scripting.automation;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.scripting.ScriptingProperty;
import com.selsavio.orders.scripting.box.ScriptingBoxProperty;
import com.selsavio.orders.scripting.item.ScriptingItemProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeProperty;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Results travel through the values map rather than the visitor's return type, so every visit
 * method returns null.
 */
public class AutomationPredicateBuilderVisitor extends AutomationPredicateBaseVisitor<Void> {
    /**
     * Used only to report a LIKE pattern that fails to compile.
     */
    private static final Logger log = Logger.getLogger(AutomationPredicateBuilderVisitor.class);

    /**
     * Maps each visited parse node to what it produced: a String, Long, BigDecimal, Date, DBMoney,
     * DBLength or DBWeight for operands, or a Predicate for predicate nodes. ANTLR keys this map
     * by node identity, so lookups must use the very node objects that were visited, and entries
     * from earlier visits stay until overwritten.
     */
    protected ParseTreeProperty values = new ParseTreeProperty();

    /**
     * Get the predicate that was produced as the result of visiting the given parse tree.
     *
     * @param tree a parse tree
     * @return the predicate produced from this parse tree,
     * or <tt>null</tt> if this parse tree doesn't produce a predicate.
     */
    public Predicate getPredicate(ParseTree tree) {
        // Pass a predicate node; an operand node holds a non-predicate value and would fail the
        // cast. A node whose comparison was claimed by a subclass hook, or whose children all
        // recorded nothing, yields null.
        return (Predicate) values.get(tree);
    }

    /**
     * When a subclass returns true, true/false literals record no predicate, and a comparison
     * whose hook returns true records none either, so the enclosing and/or/not/parenthesis nodes
     * leave it out. Money, length and weight comparisons ignore this flag.
     */
    protected boolean shouldReducePredicate() {
        return false;
    }

    @Override
    public Void visitExprString(AutomationPredicateParser.ExprStringContext ctx) {
        // The token text still carries its delimiters; dropping the first and last character turns
        // 'abc' into abc.
        String value = ctx.STRING().getText();
        values.put(ctx, value.substring(1, value.length() - 1));

        return null;
    }

    @Override
    public Void visitExprMultiKeyPath(AutomationPredicateParser.ExprMultiKeyPathContext ctx) {
        // Key paths are stored as raw text; builders later treat a String left operand as a
        // property name to look up.
        values.put(ctx, ctx.getText());

        return null;
    }

    @Override
    public Void visitExprIdentifier(AutomationPredicateParser.ExprIdentifierContext ctx) {
        // Identifiers are stored as their text too, so a bare name on the right of a comparison is
        // compared as a plain string.
        values.put(ctx, ctx.Identifier().getText());

        return null;
    }

    @Override
    public Void visitExprNumber(AutomationPredicateParser.ExprNumberContext ctx) {
        // The INTEGER alternative becomes a Long and the DECIMAL alternative a BigDecimal that
        // keeps its written scale, e.g. 2.50 stays 2.50; number comparisons widen Long to
        // BigDecimal before comparing.
        if (ctx.number().INTEGER() != null) {
            values.put(ctx, Long.valueOf(ctx.number().INTEGER().getText()));
        } else {
            values.put(ctx, new BigDecimal(ctx.number().DECIMAL().getText()));
        }

        return null;
    }

    @Override
    public Void visitExprDate(AutomationPredicateParser.ExprDateContext ctx) {
        Date date = extractDate(ctx.dateExpression().DATESTRING().getText());
        values.put(ctx, date);

        return null;
    }

    private Date extractDate(String dateText) {
        // Takes the text between the first '(' and the first ')', drops single quotes and
        // surrounding blanks, and lets Joda-Time's DateTime string constructor parse the rest, so
        // the argument must be in a form that constructor accepts. Text without parentheses gives
        // indexOf results of -1 and a substring call that throws.
        int startPos = dateText.indexOf('(');
        int endPos = dateText.indexOf(')');

        DateTime dateTime = new DateTime(dateText.substring(startPos + 1, endPos).replace("'", "").trim());

        return dateTime.toDate();
    }

    @Override
    public Void visitExprMoney(AutomationPredicateParser.ExprMoneyContext ctx) {
        String moneyToken = ctx.moneyExpression().MONEYSTRING().getText();
        // Same extraction as for dates, except that double quotes are removed as well, so a token
        // of the form NAME('v') hands v to DBMoney.of.
        int startPos = moneyToken.indexOf('(');
        int endPos = moneyToken.indexOf(')');
        String money = moneyToken.substring(startPos + 1, endPos).replace("'", "").replace("\"", "");

        values.put(ctx, DBMoney.of(money));

        return null;
    }

    @Override
    public Void visitExprLength(AutomationPredicateParser.ExprLengthContext ctx) {
        String lengthToken = ctx.lengthExpression().LENGTHSTRING().getText();
        // Parsed exactly like money, handing the bare argument to DBLength.of.
        int startPos = lengthToken.indexOf('(');
        int endPos = lengthToken.indexOf(')');
        String length = lengthToken.substring(startPos + 1, endPos).replace("'", "").replace("\"", "");

        values.put(ctx, DBLength.of(length));

        return null;
    }

    @Override
    public Void visitExprWeight(AutomationPredicateParser.ExprWeightContext ctx) {
        String lengthToken = ctx.weightExpression().WEIGHTSTRING().getText();
        // Parsed exactly like money, handing the bare argument to DBWeight.of.
        int startPos = lengthToken.indexOf('(');
        int endPos = lengthToken.indexOf(')');
        String weight = lengthToken.substring(startPos + 1, endPos).replace("'", "").replace("\"", "");

        values.put(ctx, DBWeight.of(weight));

        return null;
    }

    @Override
    public Void visitAndPredicate(AutomationPredicateParser.AndPredicateContext ctx) {
        // Children are visited first so their predicates are already in the values map when this
        // node combines them.
        visitChildren(ctx);

        ArrayList<Predicate<Object>> subpredicates = subpredicates(ctx.predicate());
        // If every child left no predicate, for example because all were claimed by hooks, this
        // node records none either rather than an empty conjunction, and its own parent will skip
        // it.
        if (subpredicates.size() > 0) {
            // Predicates.and is true only if every child is, and stops at the first child that
            // returns false.
            values.put(ctx, Predicates.and(subpredicates));
        }

        // The hook runs after this node's predicate is recorded, so an override can read it from
        // values.
        visitAndPredicateCallback(ctx);

        return null;
    }

    protected void visitAndPredicateCallback(AutomationPredicateParser.AndPredicateContext ctx) {
        // subclasses should override this
    }

    @Override
    public Void visitOrPredicate(AutomationPredicateParser.OrPredicateContext ctx) {
        visitChildren(ctx);

        ArrayList<Predicate<Object>> subpredicates = subpredicates(ctx.predicate());
        // Same post-order rule as for and; with no child predicates the node records nothing
        // instead of an always-false disjunction.
        if (subpredicates.size() > 0) {
            // Predicates.or stops at the first child that returns true.
            values.put(ctx, Predicates.or(subpredicates));
        }

        visitOrPredicateCallback(ctx);

        return null;
    }

    protected void visitOrPredicateCallback(AutomationPredicateParser.OrPredicateContext ctx) {
        // subclasses should override this
    }

    @Override
    public Void visitNotPredicate(AutomationPredicateParser.NotPredicateContext ctx) {
        visitChildren(ctx);

        Predicate<Object> predicate = (Predicate<Object>) values.get(ctx.predicate());
        // A child with no predicate leaves this node with none, so a claimed comparison under not
        // is dropped rather than negated.
        if (predicate != null) {
            // Predicates.not inverts the child for every object, including objects where the
            // child's lookup found nothing and returned false; not of a date comparison is
            // therefore true for an order without that date.
            values.put(ctx, Predicates.not(predicate));
        }

        visitNotPredicateCallback(ctx);

        return null;
    }

    protected void visitNotPredicateCallback(AutomationPredicateParser.NotPredicateContext ctx) {
        // subclasses should override this
    }

    /**
     * Each comparison hook returns true to claim its comparison; the claim removes the node's
     * predicate only when shouldReducePredicate is also true, and the default false keeps it.
     */
    protected boolean visitStringOperationCallback(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // subclasses should override this
        return false;
    }

    @Override
    public Void visitTruePredicate(AutomationPredicateParser.TruePredicateContext ctx) {
        // In reduce mode literal true and false add nothing, so an enclosing and/or is built from
        // the remaining children only.
        if (!shouldReducePredicate()) {
            values.put(ctx, Predicates.alwaysTrue());
        }
        return null;
    }

    @Override
    public Void visitFalsePredicate(AutomationPredicateParser.FalsePredicateContext ctx) {
        if (!shouldReducePredicate()) {
            values.put(ctx, Predicates.alwaysFalse());
        }
        return null;
    }

    @Override
    public Void visitParaPredicate(AutomationPredicateParser.ParaPredicateContext ctx) {
        visitChildren(ctx);

        // Parentheses only group; the inner predicate is stored on this node unchanged so parents
        // find it.
        Predicate<Object> predicate = (Predicate<Object>) values.get(ctx.predicate());
        if (predicate != null) {
            values.put(ctx, predicate);
        }

        visitParaPredicateCallback(ctx);

        return null;
    }

    protected void visitParaPredicateCallback(AutomationPredicateParser.ParaPredicateContext ctx) {
        // subclasses should override this
    }

    @Override
    public Void visitComparisonPredicate(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // Operands are visited first so the checks below can inspect the values stored for both
        // sides.
        visitChildren(ctx);

        // Branch order matters: the right-hand value's type is tested for date, money, length and
        // weight before any named operation, then in, like, beginswith, endswith, matches and
        // contains, and only then plain string and number. A comparison matching none of these
        // leaves the node without a predicate.
        if (isDateOperation(ctx)) {
            boolean consumed = visitDateOperationCallback(ctx);
            // The predicate is kept unless reducing is on and the hook claimed it; with the
            // default hooks it is always kept.
            if (!shouldReducePredicate() || !consumed) {
                values.put(ctx, createPredicateForDateOperation(ctx));
            }
        } else if (isMoneyOperation(ctx)) {
            // Money, length and weight have no hook and always record a predicate.
            values.put(ctx, createPredicateForMoneyOperation(ctx));
        } else if (isLengthOperation(ctx)) {
            values.put(ctx, createPredicateForLengthOperation(ctx));
        } else if (isWeightOperation(ctx)) {
            values.put(ctx, createPredicateForWeightOperation(ctx));
        } else if (isInOperation(ctx)) {
            boolean consumed = visitInOperationCallback(ctx);
            if (!shouldReducePredicate() || !consumed) {
                values.put(ctx, createPredicateForInOperation(ctx));
            }
        } else if (isLikeOperation(ctx)) {
            boolean consumed = visitLikeOperationCallback(ctx);
            if (!shouldReducePredicate() || !consumed) {
                values.put(ctx, createPredicateForLikeOperation(ctx));
            }
        } else if (isBeginsWithOperation(ctx)) {
            boolean consumed = visitBeginsWithOperationCallback(ctx);
            if (!shouldReducePredicate() || !consumed) {
                values.put(ctx, createPredicateForBeginsWithOperation(ctx));
            }
        } else if (isEndsWithOperation(ctx)) {
            boolean consumed = visitEndsWithOperationCallback(ctx);
            if (!shouldReducePredicate() || !consumed) {
                values.put(ctx, createPredicateForEndsWithOperation(ctx));
            }
        } else if (isMatchesOperation(ctx)) {
            boolean consumed = visitMatchesOperationCallback(ctx);
            if (!shouldReducePredicate() || !consumed) {
                values.put(ctx, createPredicateForMatchesOperation(ctx));
            }
        } else if (isContainsOperation(ctx)) {
            boolean consumed = visitContainsOperationCallback(ctx);
            if (!shouldReducePredicate() || !consumed) {
                values.put(ctx, createPredicateForContainsOperation(ctx));
            }
        } else if (isStringOperation(ctx)) {
            boolean consumed = visitStringOperationCallback(ctx);
            if (!shouldReducePredicate() || !consumed) {
                values.put(ctx, createPredicateForStringOperation(ctx));
            }
        } else if (isNumberOperation(ctx)) {
            boolean consumed = visitNumberOperationCallback(ctx);
            if (!shouldReducePredicate() || !consumed) {
                values.put(ctx, createPredicateForNumberOperation(ctx));
            }
        }

        return null;
    }

    protected boolean visitDateOperationCallback(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // subclasses should override this
        return false;
    }

    protected boolean visitInOperationCallback(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // subclasses should override this
        return false;
    }

    protected boolean visitLikeOperationCallback(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // subclasses should override this
        return false;
    }

    protected boolean visitEndsWithOperationCallback(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // subclasses should override this
        return false;
    }

    protected boolean visitMatchesOperationCallback(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // subclasses should override this
        return false;
    }

    protected boolean visitBeginsWithOperationCallback(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // subclasses should override this
        return false;
    }

    protected boolean visitContainsOperationCallback(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // subclasses should override this
        return false;
    }

    protected boolean visitNumberOperationCallback(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // subclasses should override this
        return false;
    }

    private Object createPredicateForDateOperation(final AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // Operands are read once here, while the operator is read from ctx on every apply, so the
        // predicate keeps the parse node referenced. The left side must be a key path String whose
        // property holds a Date.
        final Object lhs = values.get(ctx.expression(0));
        final Object rhs = values.get(ctx.expression(1));

        return new Predicate<Object>() {
            @Override
            public boolean apply(Object object) {
                Date date = (Date) computeValueForKeyPath(object, (String) lhs);
                // An object lacking the date fails every comparison, including not-equal.
                if (date == null) {
                    return false;
                }

                Date comparisonDate = (Date) rhs;

                // compareTo yields only a sign; e.g. a looked-up date earlier than the literal
                // gives a negative result, which satisfies < and <= and fails the others.
                int comparisonResult = date.compareTo(comparisonDate);


                if (ctx.operation().eqOperation() != null) {
                    return comparisonResult == 0;
                } else if (ctx.operation().notEqOperation() != null) {
                    return comparisonResult != 0;
                } else if (ctx.operation().LESS_THAN_OP() != null) {
                    return comparisonResult < 0;
                } else if (ctx.operation().LESS_THAN_OR_EQ_OP() != null) {
                    return comparisonResult <= 0;
                } else if (ctx.operation().GREATER_THAN_OP() != null) {
                    return comparisonResult > 0;
                } else if (ctx.operation().GREATER_THAN_OR_EQ_OP() != null) {
                    return comparisonResult >= 0;
                }

                // Operators other than the six comparisons make the test false.
                return false;
            }
        };
    }

    private Object createPredicateForMoneyOperation(final AutomationPredicateParser.ComparisonPredicateContext ctx) {
        final Object lhs = values.get(ctx.expression(0));
        final Object rhs = values.get(ctx.expression(1));

        return new Predicate<Object>() {
            @Override
            public boolean apply(Object object) {
                DBMoney lhsMoney = (DBMoney) computeValueForKeyPath(object, (String) lhs);
                // An unset amount, or one with no currency, never matches.
                if (lhsMoney == null || !lhsMoney.isSet()) {
                    return false;
                }

                String lhsCurrency = lhsMoney.getCurrency();
                if (lhsCurrency == null) {
                    return false;
                }

                // The right side is the literal parsed when the node was visited; each apply only
                // re-reads the left property.
                DBMoney rhsMoney = (DBMoney) rhs;
                if (rhsMoney == null) {
                    return false;
                }

                // Amounts in different currencies are never compared, so they fail every operator
                // including not-equal.
                if (!lhsMoney.getCurrency().equals(rhsMoney.getCurrency())) {
                    return false;
                }

                int comparisonResult = lhsMoney.compareTo(rhsMoney);


                if (ctx.operation().eqOperation() != null) {
                    return comparisonResult == 0;
                } else if (ctx.operation().notEqOperation() != null) {
                    return comparisonResult != 0;
                } else if (ctx.operation().LESS_THAN_OP() != null) {
                    return comparisonResult < 0;
                } else if (ctx.operation().LESS_THAN_OR_EQ_OP() != null) {
                    return comparisonResult <= 0;
                } else if (ctx.operation().GREATER_THAN_OP() != null) {
                    return comparisonResult > 0;
                } else if (ctx.operation().GREATER_THAN_OR_EQ_OP() != null) {
                    return comparisonResult >= 0;
                }

                return false;
            }
        };
    }

    private Object createPredicateForLengthOperation(final AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // Same shape as the money predicate without the currency check; ordering is whatever
        // DBLength.compareTo defines.
        final Object lhs = values.get(ctx.expression(0));
        final Object rhs = values.get(ctx.expression(1));

        return new Predicate<Object>() {
            @Override
            public boolean apply(Object object) {
                DBLength lhsLength = (DBLength) computeValueForKeyPath(object, (String) lhs);
                // An unset length fails every operator.
                if (lhsLength == null || !lhsLength.isSet()) {
                    return false;
                }

                DBLength rhsLength = (DBLength) rhs;
                if (rhsLength == null ) {
                    return false;
                }

                int comparisonResult = lhsLength.compareTo(rhsLength);

                if (ctx.operation().eqOperation() != null) {
                    return comparisonResult == 0;
                } else if (ctx.operation().notEqOperation() != null) {
                    return comparisonResult != 0;
                } else if (ctx.operation().LESS_THAN_OP() != null) {
                    return comparisonResult < 0;
                } else if (ctx.operation().LESS_THAN_OR_EQ_OP() != null) {
                    return comparisonResult <= 0;
                } else if (ctx.operation().GREATER_THAN_OP() != null) {
                    return comparisonResult > 0;
                } else if (ctx.operation().GREATER_THAN_OR_EQ_OP() != null) {
                    return comparisonResult >= 0;
                }

                return false;
            }
        };
    }

    private Object createPredicateForWeightOperation(final AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // Same shape as the length predicate, with ordering taken from DBWeight.compareTo.
        final Object lhs = values.get(ctx.expression(0));
        final Object rhs = values.get(ctx.expression(1));

        return new Predicate<Object>() {
            @Override
            public boolean apply(Object object) {
                DBWeight lhsWeight = (DBWeight) computeValueForKeyPath(object, (String) lhs);
                // An unset weight fails every operator.
                if (lhsWeight == null || !lhsWeight.isSet()) {
                    return false;
                }

                DBWeight rhsWeight = (DBWeight) rhs;
                if (rhsWeight == null ) {
                    return false;
                }

                int comparisonResult = lhsWeight.compareTo(rhsWeight);

                if (ctx.operation().eqOperation() != null) {
                    return comparisonResult == 0;
                } else if (ctx.operation().notEqOperation() != null) {
                    return comparisonResult != 0;
                } else if (ctx.operation().LESS_THAN_OP() != null) {
                    return comparisonResult < 0;
                } else if (ctx.operation().LESS_THAN_OR_EQ_OP() != null) {
                    return comparisonResult <= 0;
                } else if (ctx.operation().GREATER_THAN_OP() != null) {
                    return comparisonResult > 0;
                } else if (ctx.operation().GREATER_THAN_OR_EQ_OP() != null) {
                    return comparisonResult >= 0;
                }

                return false;
            }
        };
    }

    private Predicate createPredicateForNumberOperation(final AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // Unlike the other builders, the left side here may be a literal number as well as a key
        // path.
        final Object lhs = values.get(ctx.expression(0));
        final Object rhs = values.get(ctx.expression(1));

        return new Predicate<Object>() {
            @Override
            public boolean apply(Object object) {
                BigDecimal lhsValue;
                if (lhs instanceof String) {
                    // the lhs is referring to an attribute of the object, so look up the value
                    // by key path
                    lhsValue = convertNumberToBigDecimal(computeValueForKeyPath(object, (String) lhs));
                } else {
                    // the lhs is another literal, so use it directly.
                    lhsValue = convertNumberToBigDecimal(lhs);
                }

                if (lhsValue == null) {
                    return false;
                }

                // The right side is known to be a Long or BigDecimal, because isNumberOperation
                // chose this branch.
                BigDecimal rhsValue = convertNumberToBigDecimal(rhs);

                // BigDecimal.compareTo ignores scale: a stored Long 5 and a literal 5.00 compare
                // equal, and 3 against 2.5 gives 1, which passes > and >=.
                int comparisonResult = lhsValue.compareTo(rhsValue);

                if (ctx.operation().eqOperation() != null) {
                    return comparisonResult == 0;
                } else if (ctx.operation().notEqOperation() != null) {
                    return comparisonResult != 0;
                } else if (ctx.operation().LESS_THAN_OP() != null) {
                    return comparisonResult < 0;
                } else if (ctx.operation().LESS_THAN_OR_EQ_OP() != null) {
                    return comparisonResult <= 0;
                } else if (ctx.operation().GREATER_THAN_OP() != null) {
                    return comparisonResult > 0;
                } else if (ctx.operation().GREATER_THAN_OR_EQ_OP() != null) {
                    return comparisonResult >= 0;
                }

                // default
                return false;
            }
        };
    }

    /**
     * Long is widened through BigDecimal.valueOf; null and BigDecimal pass the cast unchanged, and
     * any other type fails it.
     */
    protected BigDecimal convertNumberToBigDecimal(Object value) {
        if (value instanceof Long) {
            return BigDecimal.valueOf((Long)value);
        } else {
            return (BigDecimal)value;
        }
    }

    /**
     * Case is folded by upper-casing before accents are stripped. Example: text Crème, subText
     * creme, both options on: CRÈME becomes CREME, which contains CREME, so true. With both
     * options off it is a plain case-sensitive contains.
     */
    private boolean textContainsSubTextWithCaseDiacriticsOptions(String text, String subText, boolean ignoreCase, boolean ignoreDiacritics) {
        if (ignoreCase) {
            text = text.toUpperCase();
            subText = subText.toUpperCase();
        }
        if (ignoreDiacritics) {
            text = StringUtils.stripAccents(text);
            subText = StringUtils.stripAccents(subText);
        }
        return text.contains(subText);
    }

    private Predicate createPredicateForStringOperation(final AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // setup the test
        final String lhs = (String) values.get(ctx.expression(0));
        final String rhs = (String) values.get(ctx.expression(1));

        // how to perform the test
        return new Predicate() {
            @Override
            public boolean apply(Object object) {
                // A missing value fails both = and !=.
                String value = getString(computeValueForKeyPath(object, lhs));
                if (value == null) {
                    return false;
                }

                // Only = counts as an equality test; any other operator gives match false and so
                // acts as not-equal. Example: value Open and literal open are equal ignoring case,
                // so = yields true and any other operator false.
                boolean match = (ctx.operation().eqOperation() != null ? true : false);

                return (value.equalsIgnoreCase(rhs) == match);
            }
        };
    }

    /**
     * Converts the supported property types to text: DBString through toString(null), DBBoolean
     * and Boolean through toString. Anything else throws IllegalArgumentException, which
     * propagates out of the predicate's apply.
     */
    private String getString(Object o) {
        if (o == null) {
            return null;
        } else if (o instanceof String) {
            return (String)o;
        } else if (o instanceof DBString) {
            return ((DBString)o).toString(null);
        } else if (o instanceof DBBoolean) {
            return o.toString();
        } else if (o instanceof Boolean) {
            return o.toString();
        } else {
            throw new IllegalArgumentException("String or DBString expected, but got " + o.getClass());
        }
    }

    /**
     * Prefixes NUL, single quote, double quote and backslash with a backslash and copies every
     * other character; e.g. it's becomes it\'s. A null argument throws on s.length().
     */
    public static String escapeSQLSpecialChars(final String s) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case 0:
                    sb.append("\\0");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private Predicate createPredicateForLikeOperation(final AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // setup the test
        final String lhs = (String) values.get(ctx.expression(0));
        final String rhs = (String) values.get(ctx.expression(1));

        // how to perform the test
        return new Predicate() {
            @Override
            public boolean apply(Object object) {
                // A missing value never matches.
                String lvalue = getString(computeValueForKeyPath(object, lhs));
                if (lvalue == null) {
                    return false;
                }

                // The regex is rebuilt from rhs on each apply; upper-casing both the pattern and
                // the value makes the match ignore case.
                String pattern = escapeRegExSpecialChars();
                try {
                    // case-insensitive LIKE
                    return Pattern.matches(pattern.toUpperCase(), lvalue.toUpperCase());
                } catch (PatternSyntaxException e) {
                    // An unusable pattern is logged with both strings and treated as no match, so
                    // one bad pattern does not abort the whole predicate.
                    log.error("Failed to create LIKE predicate. pattern: " + pattern + " , value: " + lvalue + " . ", e);
                }

                return false;
            }

            // Turns the LIKE text into a Java regex: dots become literal first, then each *
            // becomes .*, then anchor, grouping and brace characters are escaped. Example: A*.txt
            // becomes A*\.txt, then A.*\.txt. Pattern.matches requires the whole value to match,
            // so * wildcards supply the open ends.
            private String escapeRegExSpecialChars() {
                // escape the RegEx special characters
                String pattern = rhs.replace(".", "\\.");
                // A leading * has no preceding character for the next rule, so it is rewritten on
                // its own, e.g. *box becomes .*box.
                pattern = pattern.replaceAll("^\\*", ".*");
                // The class [^.\\] skips a * that follows a dot or a backslash, so in a.* the *
                // stays on the escaped dot (zero or more dots), and \* stays a literal asterisk.
                pattern = pattern.replaceAll("([^.\\\\])\\*", "$1.*");
                // These escapes run after the * rewrite and do not touch the . or * it produced.
                pattern = pattern.replace("$", "\\$");
                pattern = pattern.replace("^", "\\^");
                pattern = pattern.replace("(", "\\(");
                pattern = pattern.replace(")", "\\)");
                pattern = pattern.replace("[", "\\[");
                pattern = pattern.replace("]", "\\]");
                pattern = pattern.replace("{", "\\{");
                pattern = pattern.replace("}", "\\}");

                return pattern;
            }
        };
    }

    private Predicate createPredicateForBeginsWithOperation(final AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // setup the test
        final String lhs = (String) values.get(ctx.expression(0));
        final String rhs = (String) values.get(ctx.expression(1));

        // how to perform the test
        return new Predicate() {
            @Override
            public boolean apply(Object object) {
                String lvalue = getString(computeValueForKeyPath(object, lhs));
                if (lvalue == null) {
                    return false;
                } else {
                    // Both sides are upper-cased, so the prefix test ignores case; e.g. value
                    // Box12 begins with bo because BOX12 starts with BO.
                    return (lvalue.toUpperCase().startsWith(rhs.toUpperCase()));
                }
            }
        };
    }

    private Predicate createPredicateForEndsWithOperation(final AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // setup the test
        final String lhs = (String) values.get(ctx.expression(0));
        final String rhs = (String) values.get(ctx.expression(1));

        // how to perform the test
        return new Predicate() {
            @Override
            public boolean apply(Object object) {
                String lvalue = getString(computeValueForKeyPath(object, lhs));
                if (lvalue == null) {
                    return false;
                } else {
                    // Case-insensitive like the prefix test; e.g. value Box12 ends with x12.
                    return (lvalue.toUpperCase().endsWith(rhs.toUpperCase()));
                }
            }
        };
    }

    private Predicate createPredicateForContainsOperation(final AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // setup the test
        final String lhs = (String) values.get(ctx.expression(0));
        final String rhs = (String) values.get(ctx.expression(1));

        // how to perform the test
        return new Predicate() {
            @Override
            public boolean apply(Object object) {
                String value = getString(computeValueForKeyPath(object, lhs));
                if (value == null) {
                    return false;
                }
                // ctx.operation() holds a contains operation here, because isContainsOperation
                // chose this builder.
                AutomationPredicateParser.AggregateOperationContext aggregateOperationContext = ctx.operation().aggregateOperation();
                AutomationPredicateParser.StringOptionsContext stringOptionsContext = aggregateOperationContext.containsOperation().stringOptions();
                // Without options the test is case- and accent-sensitive.
                if (stringOptionsContext == null) {
                    return value.contains(rhs);
                }
                // Options are read from their raw text: any c turns on case folding and any d
                // turns on accent stripping.
                boolean ignoreCase = stringOptionsContext.getText().contains("c");
                boolean ignoreDiacritics = stringOptionsContext.getText().contains("d");
                return textContainsSubTextWithCaseDiacriticsOptions(value, rhs, ignoreCase, ignoreDiacritics);
            }
        };
    }

    private Predicate createPredicateForMatchesOperation(final AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // setup the test
        final String lhs = (String) values.get(ctx.expression(0));
        // The predicate is typed to Order, so the bridge method casts its argument and only orders
        // may be passed. It ignores key path lookup and instead searches several order fields for
        // rhs.
        final String rhs = (String) values.get(ctx.expression(1));

        // how to perform the test
        return new Predicate<Order>() {
            @Override
            public boolean apply(Order order) {
                // Only the left operand ORDER, in any case, enables the search; any other name
                // makes the test false.
                if ((!"ORDER".equalsIgnoreCase(lhs))) {
                    return false;
                }
                AutomationPredicateParser.AggregateOperationContext aggregateOperationContext = ctx.operation().aggregateOperation();
                AutomationPredicateParser.StringOptionsContext stringOptionsContext = aggregateOperationContext.matchesOperation().stringOptions();
                boolean ignoreCase = false;
                boolean ignoreDiacritics = false;
                // Options default to off, giving a case- and accent-sensitive search.
                if (stringOptionsContext != null) {
                    ignoreCase = stringOptionsContext.getText().contains("c");
                    ignoreDiacritics = stringOptionsContext.getText().contains("d");
                }
                // Fields are tried in turn and the first one containing rhs returns true: id,
                // effective ship via, effective ship type, shipping address parts, then tracking
                // numbers. Only the id is checked for null before it is searched.
                String primaryId = order.getId();
                if ((primaryId != null) && (textContainsSubTextWithCaseDiacriticsOptions(primaryId, rhs, ignoreCase, ignoreDiacritics))) {
                    return true;
                }
                if (textContainsSubTextWithCaseDiacriticsOptions(CoreOrderService.getEffectiveShipVia(order).toString(), rhs, ignoreCase, ignoreDiacritics)) {
                    return true;
                }
                if (textContainsSubTextWithCaseDiacriticsOptions(CoreOrderService.getEffectiveShipType(order).toString(), rhs, ignoreCase, ignoreDiacritics)) {
                    return true;
                }
                // First and last name, company, first address line, city, state and zip are
                // searched, each through toString.
                OrderAddress address = order.getShippingAddress();
                if ((textContainsSubTextWithCaseDiacriticsOptions(address.getNameFirst().toString(), rhs, ignoreCase, ignoreDiacritics)) ||
                        (textContainsSubTextWithCaseDiacriticsOptions(address.getNameLast().toString(), rhs, ignoreCase, ignoreDiacritics)) ||
                        (textContainsSubTextWithCaseDiacriticsOptions(address.getCompany().toString(), rhs, ignoreCase, ignoreDiacritics)) ||
                        (textContainsSubTextWithCaseDiacriticsOptions(address.getAddress1().toString(), rhs, ignoreCase, ignoreDiacritics)) ||
                        (textContainsSubTextWithCaseDiacriticsOptions(address.getCity().toString(), rhs, ignoreCase, ignoreDiacritics)) ||
                        (textContainsSubTextWithCaseDiacriticsOptions(address.getState().toString(), rhs, ignoreCase, ignoreDiacritics)) ||
                        (textContainsSubTextWithCaseDiacriticsOptions(address.getZip().toString(), rhs, ignoreCase, ignoreDiacritics))) {
                    return true;
                }
                // Tracking numbers are searched as the single string CoreOrderService returns.
                if (textContainsSubTextWithCaseDiacriticsOptions(CoreOrderService.getTrackingNumbers(order), rhs, ignoreCase, ignoreDiacritics)) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Strips accents before upper-casing, the reverse of the order in
     * textContainsSubTextWithCaseDiacriticsOptions; both arguments are treated the same way.
     */
    private boolean textContainsSubTextIgnoreDiacriticsAndCase(@NotNull final String text, @NotNull final String subtext) {
        return StringUtils.stripAccents(text).toUpperCase().contains(StringUtils.stripAccents(subtext).toUpperCase());
    }


    private Predicate createPredicateForInOperation(final AutomationPredicateParser.ComparisonPredicateContext ctx) {
        final String lhs = (String) values.get(ctx.expression(0));

        // The right side is read from its raw source text rather than from values: quotes are
        // removed and the text is split on commas, so 'A', "b" yields the candidates A and b after
        // trimming. Text with no commas yields a single candidate.
        final String[] rightValues = ctx.expression(1).getText().replace("'", "").replace("\"", "").split(",");

        ArrayList<Predicate<Object>> subpredicates = new ArrayList<Predicate<Object>>();
        for (final String inValue : rightValues) {
            // Each candidate gets its own equality predicate and the result is their or, so one
            // case-insensitive match is enough.
            subpredicates.add(new Predicate<Object>() {
                @Override
                public boolean apply(Object object) {
                    // Looks the property up by key for each candidate; a null value matches none
                    // of them.
                    String value = getString(valueForKey(object, lhs));
                    return value != null && value.equalsIgnoreCase(inValue.trim());
                }
            });
        }

        return Predicates.or(subpredicates);
    }

    private boolean isDateOperation(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // These type tests look only at the value recorded for the second operand; the left side
        // is not checked.
        Object rhs = values.get(ctx.expression(1));
        return rhs instanceof Date;
    }

    private boolean isMoneyOperation(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        Object rhs = values.get(ctx.expression(1));
        return rhs instanceof DBMoney;
    }

    private boolean isLengthOperation(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        Object rhs = values.get(ctx.expression(1));
        return rhs instanceof DBLength;
    }

    private boolean isWeightOperation(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        Object rhs = values.get(ctx.expression(1));
        return rhs instanceof DBWeight;
    }

    private boolean isNumberOperation(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        Object rhs = values.get(ctx.expression(1));
        // Both Long and BigDecimal literals count as numbers.
        return rhs instanceof Long || rhs instanceof BigDecimal;
    }

    private boolean isStringOperation(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // Key paths and identifiers on the right are stored as String too, so they reach this
        // branch as literal text.
        return (values.get(ctx.expression(1)) instanceof String);
    }

    private boolean isInOperation(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        // The named-operation tests need a non-null aggregate operation, since plain comparison
        // operators have none.
        final AutomationPredicateParser.AggregateOperationContext aggregateOperationContext = ctx.operation().aggregateOperation();
        return (aggregateOperationContext != null) && (aggregateOperationContext.inOperation() != null);
    }

    private boolean isLikeOperation(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        final AutomationPredicateParser.AggregateOperationContext aggregateOperationContext = ctx.operation().aggregateOperation();
        return (aggregateOperationContext != null) && (aggregateOperationContext.likeOperation() != null);
    }

    private boolean isBeginsWithOperation(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        final AutomationPredicateParser.AggregateOperationContext aggregateOperationContext = ctx.operation().aggregateOperation();
        return (aggregateOperationContext != null) && (aggregateOperationContext.beginswithOperation() != null);
    }

    private boolean isEndsWithOperation(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        final AutomationPredicateParser.AggregateOperationContext aggregateOperationContext = ctx.operation().aggregateOperation();
        return (aggregateOperationContext != null) && (aggregateOperationContext.endswithOperation() != null);
    }

    private boolean isMatchesOperation(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        final AutomationPredicateParser.AggregateOperationContext aggregateOperationContext = ctx.operation().aggregateOperation();
        return (aggregateOperationContext != null) && (aggregateOperationContext.matchesOperation() != null);
    }

    private boolean isContainsOperation(AutomationPredicateParser.ComparisonPredicateContext ctx) {
        final AutomationPredicateParser.AggregateOperationContext aggregateOperationContext = ctx.operation().aggregateOperation();
        return (aggregateOperationContext != null) && (aggregateOperationContext.containsOperation() != null);
    }

    /**
     * Collects the children's recorded predicates in order and skips children that recorded none,
     * which is how reduced nodes drop out of and/or.
     */
    private ArrayList<Predicate<Object>> subpredicates(List<AutomationPredicateParser.PredicateContext> predicateContexts) {
        ArrayList<Predicate<Object>> subpredicates = new ArrayList<Predicate<Object>>();
        for (AutomationPredicateParser.PredicateContext context : predicateContexts) {
            Predicate predicate = (Predicate) values.get(context);
            if (predicate != null) {
                subpredicates.add(predicate);
            }
        }
        return subpredicates;
    }

    private Object computeValueForKeyPath(Object object, String keyPath) {
        // Property lookup for every builder except IN, which calls valueForKey directly; both give
        // the same result.
        return valueForKey(object, keyPath);
    }

    /**
     * Dispatches on the object's class: orders use the general scripting lookup, boxes the box
     * property table, and everything else is treated as an item. An unknown box or item property
     * name makes Guava's checkNotNull throw NullPointerException with the name in the message.
     */
    private Object valueForKey(Object object, String key) {
        if (object instanceof Order) {
            return ScriptingProperty.valueForKey(object, key);
        } else if (object instanceof OrderBox) {
            ScriptingProperty p = ScriptingBoxProperty.findByName(key);
            Preconditions.checkNotNull(p, "No box property with name '%s' found!", key);
            return p.getValue(object);
        } else {
            final ScriptingProperty p = ScriptingItemProperty.findByName(key);
            Preconditions.checkNotNull(p, "No item property with name '%s' found!", key);
            return p.getValue(object);
        }
    }

}
