/*
 * Shared base for wizard filters that hold a comparison operator and a string value, plus the path
 * that turns a predicate string back into a filter. The string is lexed and parsed with the
 * generated ANTLR grammar. The whole tree is then walked with a listener supplied by the subclass,
 * and that listener builds the filter from what it recorded.
 */
package com.selsavio.cordage.automation.wizard.filter;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.plugins.scripting.automation.AutomationPredicateLexer;
import com.selsavio.cordage.plugins.scripting.automation.AutomationPredicateParser;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseFilter extends Filter {
  @NotNull protected final AutomationRuleBuilder.ComparisonOperator operator;
  @NotNull protected final String value;

  @NotNull private static Logger log = Logger.getLogger(BaseFilter.class);

  public BaseFilter(
      @NotNull AutomationRuleBuilder.ComparisonOperator operator,
      @NotNull String value) {
    this.operator = operator;
    this.value = value;
  }

  @Nullable
  public static Filter getFilter(@NotNull String predicate, @NotNull BasePredicateListener listener) {
    try {
      return doGetFilter(predicate, listener);
    } catch (Exception e) {
      log.error("Failed to parse filter for predicate: " + predicate, e);
      return null;
    }
  }

  static Filter doGetFilter(@NotNull String predicate, @NotNull BasePredicateListener listener) {
    ANTLRInputStream input = new ANTLRInputStream(predicate);
    AutomationPredicateLexer lexer = new AutomationPredicateLexer(input);
    CommonTokenStream tokens = new CommonTokenStream(lexer);
    AutomationPredicateParser parser = new AutomationPredicateParser(tokens);
    // Parsing begins at the grammar's start rule. The walk below then fires the listener's enter
    // callbacks in tree order.
    ParseTree tree = parser.start();

    ParseTreeWalker walker = new ParseTreeWalker();
    walker.walk(listener, tree);
    // The listener keeps state across callbacks, so each parse must be given a fresh listener
    // instance.
    return listener.getFilter();
  }

  @Override
  @NotNull
  public AutomationRuleBuilder.ComparisonOperator getOperator() {
    return operator;
  }

  @Override
  @NotNull
  public String getValue() {
    return value;
  }
}
