package com.selsavio.cordage.plugins.scripting.automation;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link AutomationPredicateParser}.
 */
public interface AutomationPredicateListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#start}.
	 * @param ctx the parse tree
	 */
	void enterStart(AutomationPredicateParser.StartContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#start}.
	 * @param ctx the parse tree
	 */
	void exitStart(AutomationPredicateParser.StartContext ctx);
	/**
	 * Enter a parse tree produced by the {@code FalsePredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 */
	void enterFalsePredicate(AutomationPredicateParser.FalsePredicateContext ctx);
	/**
	 * Exit a parse tree produced by the {@code FalsePredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 */
	void exitFalsePredicate(AutomationPredicateParser.FalsePredicateContext ctx);
	/**
	 * Enter a parse tree produced by the {@code paraPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 */
	void enterParaPredicate(AutomationPredicateParser.ParaPredicateContext ctx);
	/**
	 * Exit a parse tree produced by the {@code paraPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 */
	void exitParaPredicate(AutomationPredicateParser.ParaPredicateContext ctx);
	/**
	 * Enter a parse tree produced by the {@code ComparisonPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 */
	void enterComparisonPredicate(AutomationPredicateParser.ComparisonPredicateContext ctx);
	/**
	 * Exit a parse tree produced by the {@code ComparisonPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 */
	void exitComparisonPredicate(AutomationPredicateParser.ComparisonPredicateContext ctx);
	/**
	 * Enter a parse tree produced by the {@code orPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 */
	void enterOrPredicate(AutomationPredicateParser.OrPredicateContext ctx);
	/**
	 * Exit a parse tree produced by the {@code orPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 */
	void exitOrPredicate(AutomationPredicateParser.OrPredicateContext ctx);
	/**
	 * Enter a parse tree produced by the {@code notPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 */
	void enterNotPredicate(AutomationPredicateParser.NotPredicateContext ctx);
	/**
	 * Exit a parse tree produced by the {@code notPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 */
	void exitNotPredicate(AutomationPredicateParser.NotPredicateContext ctx);
	/**
	 * Enter a parse tree produced by the {@code TruePredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 */
	void enterTruePredicate(AutomationPredicateParser.TruePredicateContext ctx);
	/**
	 * Exit a parse tree produced by the {@code TruePredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 */
	void exitTruePredicate(AutomationPredicateParser.TruePredicateContext ctx);
	/**
	 * Enter a parse tree produced by the {@code andPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 */
	void enterAndPredicate(AutomationPredicateParser.AndPredicateContext ctx);
	/**
	 * Exit a parse tree produced by the {@code andPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 */
	void exitAndPredicate(AutomationPredicateParser.AndPredicateContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#operation}.
	 * @param ctx the parse tree
	 */
	void enterOperation(AutomationPredicateParser.OperationContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#operation}.
	 * @param ctx the parse tree
	 */
	void exitOperation(AutomationPredicateParser.OperationContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#eqOperation}.
	 * @param ctx the parse tree
	 */
	void enterEqOperation(AutomationPredicateParser.EqOperationContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#eqOperation}.
	 * @param ctx the parse tree
	 */
	void exitEqOperation(AutomationPredicateParser.EqOperationContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#notEqOperation}.
	 * @param ctx the parse tree
	 */
	void enterNotEqOperation(AutomationPredicateParser.NotEqOperationContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#notEqOperation}.
	 * @param ctx the parse tree
	 */
	void exitNotEqOperation(AutomationPredicateParser.NotEqOperationContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#aggregateOperation}.
	 * @param ctx the parse tree
	 */
	void enterAggregateOperation(AutomationPredicateParser.AggregateOperationContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#aggregateOperation}.
	 * @param ctx the parse tree
	 */
	void exitAggregateOperation(AutomationPredicateParser.AggregateOperationContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#inOperation}.
	 * @param ctx the parse tree
	 */
	void enterInOperation(AutomationPredicateParser.InOperationContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#inOperation}.
	 * @param ctx the parse tree
	 */
	void exitInOperation(AutomationPredicateParser.InOperationContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#likeOperation}.
	 * @param ctx the parse tree
	 */
	void enterLikeOperation(AutomationPredicateParser.LikeOperationContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#likeOperation}.
	 * @param ctx the parse tree
	 */
	void exitLikeOperation(AutomationPredicateParser.LikeOperationContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#containsOperation}.
	 * @param ctx the parse tree
	 */
	void enterContainsOperation(AutomationPredicateParser.ContainsOperationContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#containsOperation}.
	 * @param ctx the parse tree
	 */
	void exitContainsOperation(AutomationPredicateParser.ContainsOperationContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#beginswithOperation}.
	 * @param ctx the parse tree
	 */
	void enterBeginswithOperation(AutomationPredicateParser.BeginswithOperationContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#beginswithOperation}.
	 * @param ctx the parse tree
	 */
	void exitBeginswithOperation(AutomationPredicateParser.BeginswithOperationContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#endswithOperation}.
	 * @param ctx the parse tree
	 */
	void enterEndswithOperation(AutomationPredicateParser.EndswithOperationContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#endswithOperation}.
	 * @param ctx the parse tree
	 */
	void exitEndswithOperation(AutomationPredicateParser.EndswithOperationContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#matchesOperation}.
	 * @param ctx the parse tree
	 */
	void enterMatchesOperation(AutomationPredicateParser.MatchesOperationContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#matchesOperation}.
	 * @param ctx the parse tree
	 */
	void exitMatchesOperation(AutomationPredicateParser.MatchesOperationContext ctx);
	/**
	 * Enter a parse tree produced by the {@code exprNegativeExpr}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterExprNegativeExpr(AutomationPredicateParser.ExprNegativeExprContext ctx);
	/**
	 * Exit a parse tree produced by the {@code exprNegativeExpr}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitExprNegativeExpr(AutomationPredicateParser.ExprNegativeExprContext ctx);
	/**
	 * Enter a parse tree produced by the {@code exprWeight}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterExprWeight(AutomationPredicateParser.ExprWeightContext ctx);
	/**
	 * Exit a parse tree produced by the {@code exprWeight}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitExprWeight(AutomationPredicateParser.ExprWeightContext ctx);
	/**
	 * Enter a parse tree produced by the {@code exprLength}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterExprLength(AutomationPredicateParser.ExprLengthContext ctx);
	/**
	 * Exit a parse tree produced by the {@code exprLength}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitExprLength(AutomationPredicateParser.ExprLengthContext ctx);
	/**
	 * Enter a parse tree produced by the {@code exprMultiKeyPath}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterExprMultiKeyPath(AutomationPredicateParser.ExprMultiKeyPathContext ctx);
	/**
	 * Exit a parse tree produced by the {@code exprMultiKeyPath}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitExprMultiKeyPath(AutomationPredicateParser.ExprMultiKeyPathContext ctx);
	/**
	 * Enter a parse tree produced by the {@code exprString}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterExprString(AutomationPredicateParser.ExprStringContext ctx);
	/**
	 * Exit a parse tree produced by the {@code exprString}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitExprString(AutomationPredicateParser.ExprStringContext ctx);
	/**
	 * Enter a parse tree produced by the {@code exprIdentifier}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterExprIdentifier(AutomationPredicateParser.ExprIdentifierContext ctx);
	/**
	 * Exit a parse tree produced by the {@code exprIdentifier}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitExprIdentifier(AutomationPredicateParser.ExprIdentifierContext ctx);
	/**
	 * Enter a parse tree produced by the {@code binaryExpr}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterBinaryExpr(AutomationPredicateParser.BinaryExprContext ctx);
	/**
	 * Exit a parse tree produced by the {@code binaryExpr}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitBinaryExpr(AutomationPredicateParser.BinaryExprContext ctx);
	/**
	 * Enter a parse tree produced by the {@code exprDate}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterExprDate(AutomationPredicateParser.ExprDateContext ctx);
	/**
	 * Exit a parse tree produced by the {@code exprDate}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitExprDate(AutomationPredicateParser.ExprDateContext ctx);
	/**
	 * Enter a parse tree produced by the {@code exprMoney}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterExprMoney(AutomationPredicateParser.ExprMoneyContext ctx);
	/**
	 * Exit a parse tree produced by the {@code exprMoney}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitExprMoney(AutomationPredicateParser.ExprMoneyContext ctx);
	/**
	 * Enter a parse tree produced by the {@code exprNumber}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterExprNumber(AutomationPredicateParser.ExprNumberContext ctx);
	/**
	 * Exit a parse tree produced by the {@code exprNumber}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitExprNumber(AutomationPredicateParser.ExprNumberContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#dateExpression}.
	 * @param ctx the parse tree
	 */
	void enterDateExpression(AutomationPredicateParser.DateExpressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#dateExpression}.
	 * @param ctx the parse tree
	 */
	void exitDateExpression(AutomationPredicateParser.DateExpressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#moneyExpression}.
	 * @param ctx the parse tree
	 */
	void enterMoneyExpression(AutomationPredicateParser.MoneyExpressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#moneyExpression}.
	 * @param ctx the parse tree
	 */
	void exitMoneyExpression(AutomationPredicateParser.MoneyExpressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#weightExpression}.
	 * @param ctx the parse tree
	 */
	void enterWeightExpression(AutomationPredicateParser.WeightExpressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#weightExpression}.
	 * @param ctx the parse tree
	 */
	void exitWeightExpression(AutomationPredicateParser.WeightExpressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#lengthExpression}.
	 * @param ctx the parse tree
	 */
	void enterLengthExpression(AutomationPredicateParser.LengthExpressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#lengthExpression}.
	 * @param ctx the parse tree
	 */
	void exitLengthExpression(AutomationPredicateParser.LengthExpressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#binaryOperator}.
	 * @param ctx the parse tree
	 */
	void enterBinaryOperator(AutomationPredicateParser.BinaryOperatorContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#binaryOperator}.
	 * @param ctx the parse tree
	 */
	void exitBinaryOperator(AutomationPredicateParser.BinaryOperatorContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#number}.
	 * @param ctx the parse tree
	 */
	void enterNumber(AutomationPredicateParser.NumberContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#number}.
	 * @param ctx the parse tree
	 */
	void exitNumber(AutomationPredicateParser.NumberContext ctx);
	/**
	 * Enter a parse tree produced by {@link AutomationPredicateParser#stringOptions}.
	 * @param ctx the parse tree
	 */
	void enterStringOptions(AutomationPredicateParser.StringOptionsContext ctx);
	/**
	 * Exit a parse tree produced by {@link AutomationPredicateParser#stringOptions}.
	 * @param ctx the parse tree
	 */
	void exitStringOptions(AutomationPredicateParser.StringOptionsContext ctx);
}
