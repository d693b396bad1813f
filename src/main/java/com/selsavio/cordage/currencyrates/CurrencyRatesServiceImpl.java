/*
 * Supplies currency conversion rates to DBMoney through a Guava loading cache keyed by "FROM:TO"
 * strings. A cache miss calls downloadRate, which first asks the READYCLOUD source for its full
 * quote table. It saves every pair and its inverse into the cache, then reads the requested pair
 * back. If that yields nothing, it falls back to a single GOOGLE lookup. The servers set,
 * changeable through setServers, decides which sources are tried, and both constructors build the
 * cache before any rate can be read.
 */
package com.selsavio.cordage.currencyrates;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.CacheStats;
import com.google.common.cache.LoadingCache;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.readycloud.ReadyCloudApiClient;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBMoney;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.EnumSet;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyRatesServiceImpl implements DBMoney.CurrencyRatesService {
  private static Logger log = Logger.getLogger(CurrencyRatesServiceImpl.class);

  enum Server {
    READYCLOUD,
    GOOGLE
  }

  /**
   * Only membership matters here: downloadRate itself always tries READYCLOUD before GOOGLE.
   */
  @NotNull
  private EnumSet<Server> servers = EnumSet.of(Server.READYCLOUD, Server.GOOGLE);

  @NotNull
  private LoadingCache<String, DBDecimal> cache;

  @NotNull
  final ReadyCloudCurrencyService readycloudCurrencyService;

  @NotNull
  final GoogleCurrencyService googleCurrencyService;

  @Nullable
  private static CurrencyRatesServiceImpl instance = null;

  public static void setInstance(@Nullable CurrencyRatesServiceImpl instance) {
    CurrencyRatesServiceImpl.instance = instance;
  }

  /**
   * Builds a service with default READYCLOUD and GOOGLE clients when none is held, and otherwise
   * returns the held one; setInstance(null) makes the next call build a fresh instance.
   */
  @NotNull
  public static CurrencyRatesServiceImpl getInstance() {
    CurrencyRatesServiceImpl r = instance;
    if (r == null) {
      synchronized(CurrencyRatesServiceImpl.class) {
        instance = new CurrencyRatesServiceImpl();
        r = instance;
      }
    }

    return r;
  }

  @VisibleForTesting
  protected CurrencyRatesServiceImpl(@NotNull ReadyCloudCurrencyService readycloudService,
                                     @NotNull GoogleCurrencyService googleService) {
    this.readycloudCurrencyService = readycloudService;
    this.googleCurrencyService = googleService;

    initializeCache();
  }

  @VisibleForTesting
  protected CurrencyRatesServiceImpl() {
    this(new ReadyCloudCurrencyService(), new GoogleCurrencyService());
  }

  @VisibleForTesting
  void initializeCache() {
    // Holds at most 500 pairs, drops each one 60 minutes after it was last written, and records
    // hit and load statistics for getCacheStats.
    cache = CacheBuilder.newBuilder()
            .maximumSize(500)
            .expireAfterWrite(60, TimeUnit.MINUTES)
            .recordStats()
            .build(new CacheLoader<String, DBDecimal>() {
              @Override
              public DBDecimal load(@NotNull String key) throws DBMoney.RatesUnavailableException {
                return downloadRate(key);
              }
            });
  }

  @NotNull
  @VisibleForTesting
  DBDecimal downloadRate(@NotNull String key) throws DBMoney.RatesUnavailableException {
    // Any handled READYCLOUD failure returns empty here, so the GOOGLE fallback still runs; with
    // both servers removed, the method throws at once.
    if (servers.contains(Server.READYCLOUD)) {
      Optional<DBDecimal> rate = downloadRateFromReadyCloud(key);

      if (rate.isPresent()) {
        return rate.get();
      }
    }

    if (servers.contains(Server.GOOGLE)) {
      return getRateFromGoogle(key);
    }

    throw new DBMoney.RatesUnavailableException("Failed to get currency rates!");
  }

  @NotNull
  private Optional<DBDecimal> downloadRateFromReadyCloud(@NotNull String key) {
    try {
      // Without a token READYCLOUD is skipped with nothing logged; authorisation and rate errors
      // are logged and likewise treated as no result.
      Optional<String> token = getReadyCloudToken();

      if (token.isPresent()) {
          return Optional.of(getRateFromReadyCloud(key, token.get()));
      }
    }
    catch (DBMoney.RatesUnavailableException | ReadyCloudApiClient.NotAuthorizedException e) {
      log.error("Failed to get currency rates from ReadyCloud!", e);
    }

    return Optional.empty();
  }

  @NotNull
  @VisibleForTesting
  Optional<String> getReadyCloudToken() {
    return ApplicationProvider.getInstance().getApplication().getReadycloudToken();
  }

  @NotNull
  @VisibleForTesting
  DBDecimal getRateFromReadyCloud(@NotNull String key, @NotNull String token)
          throws DBMoney.RatesUnavailableException, ReadyCloudApiClient.NotAuthorizedException {
    // Loads the whole quote table into the cache, then reads the requested pair back; a table
    // lacking it raises "Missing rate", which downloadRateFromReadyCloud turns into a GOOGLE
    // fallback.
    saveRates(readycloudCurrencyService.getAllRates(token));

    return getCachedRate(key);
  }

  @NotNull
  @VisibleForTesting
  DBDecimal getRateFromGoogle(@NotNull String key) throws DBMoney.RatesUnavailableException {
    return googleCurrencyService.getRate(key);
  }

  @NotNull
  @VisibleForTesting
  DBDecimal getCachedRate(@NotNull String key) throws DBMoney.RatesUnavailableException {
    // getIfPresent never triggers a load, so this cannot recurse into downloadRate.
    DBDecimal rate = cache.getIfPresent(key);
    if (rate != null) {
      return rate;
    }

    throw new DBMoney.RatesUnavailableException("Missing rate.");
  }

  @VisibleForTesting
  void saveRates(@NotNull HttpResponse<JsonNode> response) throws DBMoney.RatesUnavailableException {
    try {
      doSaveRates(response);
    }
    catch (JSONException | InvalidCurrencyKey e) {
      // Malformed JSON and wrong-length quote keys both surface as RatesUnavailableException;
      // pairs saved before the bad entry stay in the cache.
      throw new DBMoney.RatesUnavailableException("Unexpected currency rates response format!", e);
    }
  }

  private void doSaveRates(@NotNull HttpResponse<JsonNode> response) throws JSONException, InvalidCurrencyKey {
    // Expects a body with a "quotes" object mapping six-letter keys to numbers; a missing object
    // or a non-numeric value throws JSONException.
    JSONObject quotes = response.getBody().getObject().getJSONObject("quotes");
    for (String key : quotes.keySet()) {
      saveRateForKey(key, quotes.getBigDecimal(key));
    }
  }

  // Quote keys are two concatenated three-letter currency codes, e.g. "USDEUR"
  private void saveRateForKey(@NotNull String key, @NotNull BigDecimal quote) throws InvalidCurrencyKey {
    // Example: "USDEUR" with quote 0.8 stores "USD:EUR" as 0.8 and "EUR:USD" as 1.25; a key of any
    // other length aborts the rest of the save.
    if (key.length() != 6) {
      throw new InvalidCurrencyKey(key);
    }

    String fromCurrency = getFromCurrency(key);
    String toCurrency = getToCurrency(key);
    saveRate(fromCurrency, toCurrency, quote);
    saveInverseRate(fromCurrency, toCurrency, quote);
  }

  @NotNull
  private String getFromCurrency(@NotNull String key) {
    return key.substring(0, 3);
  }

  @NotNull
  private String getToCurrency(@NotNull String key) {
    return key.substring(3);
  }

  private void saveRate(@NotNull String fromCurrency,
                        @NotNull String toCurrency,
                        @NotNull BigDecimal quote) {
    doSaveRate(fromCurrency, toCurrency, quote);
  }

  private void doSaveRate(@NotNull String fromCurrency,
                          @NotNull String toCurrency,
                          @NotNull BigDecimal quote) {
    cache.put(fromCurrency + ":" + toCurrency, DBDecimal.of(quote));
  }

  private void saveInverseRate(@NotNull String fromCurrency,
                               @NotNull String toCurrency,
                               @NotNull BigDecimal quote) {
    if (quote.compareTo(BigDecimal.ZERO) > 0) {
      // The inverse is rounded to five significant digits, so a quote of 3 gives 0.33333; a zero
      // or negative quote stores only the forward pair, avoiding division by zero.
      doSaveRate(toCurrency, fromCurrency, BigDecimal.ONE.divide(quote, new MathContext(5)));
    }
  }

  @Override
  @NotNull
  public DBDecimal getRate(@NotNull String fromCurrency,
                           @NotNull String toCurrency)
          throws DBMoney.RatesUnavailableException {
    // Same-currency pairs return 1.0 without touching the cache or the network; the comparison is
    // case-sensitive, so "usd" and "USD" differ.
    if (fromCurrency.equals(toCurrency)) {
      return DBDecimal.of("1.0");
    }

    return doGetRate(fromCurrency, toCurrency);
  }

  @NotNull
  @VisibleForTesting
  DBDecimal doGetRate(@NotNull String fromCurrency,
                      @NotNull String toCurrency)
          throws DBMoney.RatesUnavailableException {
    try {
      // A miss runs the loader, which may call remote services, and Guava makes concurrent misses
      // on one key wait for a single load; the loader's RatesUnavailableException arrives wrapped
      // in ExecutionException and is unwrapped for callers.
      return cache.get(fromCurrency + ":" + toCurrency);
    } catch (ExecutionException e) {
      throw (DBMoney.RatesUnavailableException) e.getCause();
    }
  }

  private class InvalidCurrencyKey extends RuntimeException {
    public InvalidCurrencyKey(@NotNull String message) {
      super(message);
    }
  }

  /**
   * Empties the cache so the next request for any pair downloads again; the recorded statistics
   * are kept.
   */
  public void clear() {
    cache.invalidateAll();
  }

  @NotNull
  public CacheStats getCacheStats() {
    return cache.stats();
  }

  /**
   * Takes effect on the next cache miss; pairs already cached are still served until they expire
   * or clear is called.
   */
  public void setServers(@NotNull EnumSet<Server> servers) {
    this.servers = servers;
  }
}
