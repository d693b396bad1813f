package com.selsavio.cordage.plugins.scripting.automation;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link AutomationPredicateParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface AutomationPredicateVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#start}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStart(AutomationPredicateParser.StartContext ctx);
	/**
	 * Visit a parse tree produced by the {@code FalsePredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFalsePredicate(AutomationPredicateParser.FalsePredicateContext ctx);
	/**
	 * Visit a parse tree produced by the {@code paraPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitParaPredicate(AutomationPredicateParser.ParaPredicateContext ctx);
	/**
	 * Visit a parse tree produced by the {@code ComparisonPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComparisonPredicate(AutomationPredicateParser.ComparisonPredicateContext ctx);
	/**
	 * Visit a parse tree produced by the {@code orPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitOrPredicate(AutomationPredicateParser.OrPredicateContext ctx);
	/**
	 * Visit a parse tree produced by the {@code notPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNotPredicate(AutomationPredicateParser.NotPredicateContext ctx);
	/**
	 * Visit a parse tree produced by the {@code TruePredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTruePredicate(AutomationPredicateParser.TruePredicateContext ctx);
	/**
	 * Visit a parse tree produced by the {@code andPredicate}
	 * labeled alternative in {@link AutomationPredicateParser#predicate}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAndPredicate(AutomationPredicateParser.AndPredicateContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#operation}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitOperation(AutomationPredicateParser.OperationContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#eqOperation}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitEqOperation(AutomationPredicateParser.EqOperationContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#notEqOperation}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNotEqOperation(AutomationPredicateParser.NotEqOperationContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#aggregateOperation}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAggregateOperation(AutomationPredicateParser.AggregateOperationContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#inOperation}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitInOperation(AutomationPredicateParser.InOperationContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#likeOperation}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLikeOperation(AutomationPredicateParser.LikeOperationContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#containsOperation}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitContainsOperation(AutomationPredicateParser.ContainsOperationContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#beginswithOperation}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBeginswithOperation(AutomationPredicateParser.BeginswithOperationContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#endswithOperation}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitEndswithOperation(AutomationPredicateParser.EndswithOperationContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#matchesOperation}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMatchesOperation(AutomationPredicateParser.MatchesOperationContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprNegativeExpr}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprNegativeExpr(AutomationPredicateParser.ExprNegativeExprContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprWeight}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprWeight(AutomationPredicateParser.ExprWeightContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprLength}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprLength(AutomationPredicateParser.ExprLengthContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprMultiKeyPath}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprMultiKeyPath(AutomationPredicateParser.ExprMultiKeyPathContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprString}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprString(AutomationPredicateParser.ExprStringContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprIdentifier}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprIdentifier(AutomationPredicateParser.ExprIdentifierContext ctx);
	/**
	 * Visit a parse tree produced by the {@code binaryExpr}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBinaryExpr(AutomationPredicateParser.BinaryExprContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprDate}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprDate(AutomationPredicateParser.ExprDateContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprMoney}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprMoney(AutomationPredicateParser.ExprMoneyContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprNumber}
	 * labeled alternative in {@link AutomationPredicateParser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprNumber(AutomationPredicateParser.ExprNumberContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#dateExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDateExpression(AutomationPredicateParser.DateExpressionContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#moneyExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMoneyExpression(AutomationPredicateParser.MoneyExpressionContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#weightExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitWeightExpression(AutomationPredicateParser.WeightExpressionContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#lengthExpression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLengthExpression(AutomationPredicateParser.LengthExpressionContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#binaryOperator}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBinaryOperator(AutomationPredicateParser.BinaryOperatorContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#number}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNumber(AutomationPredicateParser.NumberContext ctx);
	/**
	 * Visit a parse tree produced by {@link AutomationPredicateParser#stringOptions}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStringOptions(AutomationPredicateParser.StringOptionsContext ctx);
}
