package com.selsavio.cordage.fedex.ws;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * The user's side of the FedEx credentials: account and meter number, user key and password.
 */
public class AccountData {

  /**
   * The account the program uses in test mode when the module names no test account of its own. FedEx's developer
   * test credentials belong to the software maker and are not in the source: these are placeholders that the test
   * stand-in accepts.
   */
  public static final AccountData testAccount = new AccountData("510088000", "545890145", "cIGpg27YGTYD2HQL", "Z7D5fhz7YZGHEAvkD36Qqb3BC");

  public final String accountNumber;
  public final String meterNumber;
  public final String userKey;
  public final String userPassword;

  public AccountData(String accountNumber, String meterNumber, String userKey, String userPassword) {
    this.accountNumber = accountNumber;
    this.meterNumber = meterNumber;
    this.userKey = userKey;
    this.userPassword = userPassword;
  }

  public boolean isAllSet() {
    return StringUtils.isNoneBlank(accountNumber, meterNumber, userKey, userPassword);
  }

  public boolean isEmpty() {
    return StringUtils.isAllBlank(accountNumber, meterNumber, userKey, userPassword);
  }

  @NotNull
  public WebAuthenticationCredential getUserCredential() {
    return new WebAuthenticationCredential(userKey, userPassword);
  }
}
