/*
 * Parses raw search text from the predicate rule into an ANTLR tree, walks it with a builder
 * visitor, and asks that visitor for the Guava Predicate; null text returns null.
 */
package com.selsavio.cordage.plugins.scripting.automation;

import com.google.common.base.Predicate;

import org.antlr.v4.runtime.tree.ParseTree;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

public class PredicateParser extends SearchTextParser {

	@Nullable
	@Contract("null -> null")
	public static Predicate parse(@Nullable String rawSearchText) {
		if (rawSearchText == null) {
			return null;
		}

		// Parsing begins at the predicate rule, not start.
		ParseTree tree = buildParser(rawSearchText).predicate();

		AutomationPredicateBuilderVisitor visitor = new AutomationPredicateBuilderVisitor();
		visitor.visit(tree);

		return visitor.getPredicate(tree);
	}

}
