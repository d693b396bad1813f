/*
 * Holds an account balance reply: account number, amount and currency code, each null when absent.
 */
package com.selsavio.cordage.pitneybowes.response;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

public class AccountBalanceResponse {
  //sample json
//                  {
//                      "accountNumber":"7535360123",
//                      "balance": 123.45,
//                      "currencyCode":"USD"
//                  },
  @Nullable public String accountNumber;
  /**
   * BigDecimal keeps decimal amounts such as 123.45 exact.
   */
  @Nullable public BigDecimal balance;
  @Nullable public String currencyCode;
}
