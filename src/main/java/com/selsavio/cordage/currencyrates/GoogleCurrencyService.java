/*
 * Fetches one exchange rate from Google's currency converter page. It sends a GET request for an
 * amount of 1 and pulls the converted figure out of the returned HTML with a regular expression.
 * getRate accepts the same "FROM:TO" key that the rate cache uses.
 */
package com.selsavio.cordage.currencyrates;

import com.google.common.annotations.VisibleForTesting;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBMoney;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoogleCurrencyService {
  @NotNull
  private static final String GOOGLE_CURRENCY_CONVERTER = "http://www.google.com/finance/converter";

  private static Logger log = Logger.getLogger(GoogleCurrencyService.class);

  @NotNull
  public DBDecimal getRate(@NotNull String key) throws DBMoney.RatesUnavailableException {
    // The key must contain a colon: "USD:EUR" gives from USD and to EUR, while a key without one
    // throws ArrayIndexOutOfBoundsException.
    String[] currencies = key.split(":");

    return doGetRate(currencies[0], currencies[1]);
  }

  @NotNull
  private DBDecimal doGetRate(@NotNull String fromCurrency,
                              @NotNull String toCurrency)
          throws DBMoney.RatesUnavailableException {
    HttpResponse<String> result = sendRequest(fromCurrency, toCurrency);
    DBDecimal rate = extractRate(result.getBody());

    log.info("Received exchange rate for " + fromCurrency + " to " + toCurrency + ": " + rate);

    return rate;
  }

  @NotNull
  @VisibleForTesting
  protected HttpResponse<String> sendRequest(@NotNull String fromCurrency,
                                             @NotNull String toCurrency)
          throws DBMoney.RatesUnavailableException {
    try {
      String url = (String) Preferences.get(RegistryKey.GOOGLE_CURRENCY_URL); // "google-currency-url" replaces the host when set
      // A non-empty preference replaces only the scheme and host at the start of the default and
      // keeps its path. The amount "a" is 1 to match the "1 XXX =" text that extractRate looks
      // for.
      return Unirest.get(url.isEmpty() ? GOOGLE_CURRENCY_CONVERTER : GOOGLE_CURRENCY_CONVERTER.replaceFirst("^http://[^/]+", url))
              .queryString("a", "1")
              .queryString("from", fromCurrency)
              .queryString("to",   toCurrency)
              .asString();
    }
    catch (UnirestException e) {
      throw new DBMoney.RatesUnavailableException("Failed to connect to Google Finance Currency Converter.", e);
    }
  }

  /**
   * matches() must cover the whole body, which DOTALL allows across line breaks; group 2 holds the
   * digits and dots after "1 XXX =", where each code is three capital letters.
   */
  final Pattern pattern = Pattern.compile("(.*?)<div id=currency_converter_result>1 [A-Z]{3} = <span class=bld>([0-9\\.]+) [A-Z]{3}</span>(.*?)", Pattern.DOTALL);

  @NotNull
  private DBDecimal extractRate(@Nullable String text) throws DBMoney.RatesUnavailableException {
    if (text == null || text.isEmpty()) {
      throw new DBMoney.RatesUnavailableException("Empty response");
    }

    Matcher matcher = pattern.matcher(text);

    if (matcher.matches()) {
      try {
        // The character class also accepts runs like "1.2.3"; if DBDecimal.of rejects such text
        // with NumberFormatException, it becomes a RatesUnavailableException.
        return DBDecimal.of(matcher.group(2));
      } catch (NumberFormatException e) {
        throw new DBMoney.RatesUnavailableException("Unable to parse rate", e);
      }
    }

    throw new DBMoney.RatesUnavailableException("Unable to parse rate");
  }
}
