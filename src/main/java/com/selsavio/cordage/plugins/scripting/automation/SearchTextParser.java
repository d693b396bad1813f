/*
 * Builds an ANTLR parsing pipeline for an automation predicate string: input stream, lexer, token
 * stream, then parser. No parse rule is run, so the caller chooses the start rule.
 */
package com.selsavio.cordage.plugins.scripting.automation;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;

/**
 * Builds a parser for the given rawSearchText.
 */
public class SearchTextParser {

    public static AutomationPredicateParser buildParser(String rawSearchText) {
        ANTLRInputStream input = new ANTLRInputStream(rawSearchText);
        AutomationPredicateLexer lexer = new AutomationPredicateLexer(input);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        AutomationPredicateParser parser = new AutomationPredicateParser(tokens);
        return parser;
    }
}
