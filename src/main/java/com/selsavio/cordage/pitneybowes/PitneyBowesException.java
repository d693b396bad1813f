/*
 * Checked exception for failed Pitney Bowes calls that turns an HTTP status and a JSON error body
 * into a list of PitneyBowesError. The body is tried against three shapes in order: an array of
 * entries with errorCode and message, an object with an errors list, and an array of entries with
 * key and message. The first shape that yields at least one complete entry wins. If none does, the
 * whole body becomes a single error with code "-1", so getErrors is never empty. getMessage
 * returns toString, so the status and every parsed error appear wherever the message is logged.
 */
package com.selsavio.cordage.pitneybowes;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selsavio.cordage.pitneybowes.model.errors.ErrorBodyFormat1;
import com.selsavio.cordage.pitneybowes.model.errors.ErrorBodyFormat2;
import com.selsavio.cordage.pitneybowes.model.errors.ErrorBodyFormat3;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class PitneyBowesException extends Exception {

  @NotNull
  private static final Logger trace = Logger.getLogger("trace");

  private final int statusCode;
  @NotNull
  private final ImmutableList<PitneyBowesError> errors;

  /**
   * With no HTTP response, the status is -1 and the message becomes a single error with code "-1",
   * keeping the errors list non-empty.
   */
  public PitneyBowesException(@NotNull String message) {
    super(message);
    this.statusCode = -1;
    this.errors = ImmutableList.of(new PitneyBowesError("-1", message));
  }

  public PitneyBowesException(int statusCode, @NotNull String jsonErrorBody) {
    // The raw body is kept as the Throwable detail, but getMessage below returns the parsed form
    // instead.
    super(jsonErrorBody);
    this.statusCode = statusCode;
    // Parsing happens once in the constructor, and JSON syntax failures are absorbed by the
    // parsers.
    errors = parseErrors(jsonErrorBody);
  }

  public int getStatusCode() {
    return statusCode;
  }

  @NotNull
  public ImmutableList<PitneyBowesError> getErrors() {
    return errors;
  }


  @Override
  @NotNull
  public String toString() {
    return MoreObjects.toStringHelper(this)
                  .add("statusCode", statusCode)
                  .add("errors", Joiner.on('\n').join(errors))
                  .toString();
  }

  
  @Override
  @NotNull
  public String getMessage() {
    return toString();
  }


  @NotNull
  private static ImmutableList<PitneyBowesError> parseErrors(@NotNull String jsonErrorBody) {
    // You need to catch variants 1,2 and 3 and fallback
    ImmutableList<PitneyBowesError> errors = tryParseFormat1(jsonErrorBody);
    // The result is tested for emptiness instead of relying on an exception. A body that is valid
    // JSON but has no complete entries falls through: for "[]", format 1 gives nothing, format 2
    // fails on an array, format 3 gives nothing, and the fallback keeps "[]" as the message.
    if (errors.size() != 0)
      return errors;
    errors = tryParseFormat2(jsonErrorBody);
    if (errors.size() != 0)
      return errors;
    errors = tryParseFormat3(jsonErrorBody);

    if (errors.size() != 0)
      return errors;
    // The unparsed body is preserved as the message, so no error text is lost.
    return ImmutableList.of(new PitneyBowesError("-1", jsonErrorBody));
  }


  @NotNull
  private static ImmutableList<PitneyBowesError> tryParseFormat1(
          @NotNull String jsonErrorBody) {
    try {
      // Gson returns null for an empty body, and an object body raises JsonSyntaxException. Both
      // lead to an empty list.
      ErrorBodyFormat1[] pbErrors = new Gson().fromJson(jsonErrorBody, ErrorBodyFormat1[].class);
      if (pbErrors == null)
        return ImmutableList.of();
      List<PitneyBowesError> errors =
              Arrays.stream(pbErrors)
                    .filter(item -> item.errorCode != null && item.message != null)
                    .map(item -> {
                      PitneyBowesError error = new PitneyBowesError(item.errorCode, item.message);
                      error.setParameter(item.parameter);
                      error.setAdditionalInfo(item.additionalInfo);
                      error.setMoreInfo(item.moreInfo);
                      return error;
                    })
                    .collect(Collectors.toList());
      return ImmutableList.copyOf(errors);
    } catch (JsonSyntaxException e) {
      return ImmutableList.of();
    }
  }


  @NotNull
  private static ImmutableList<PitneyBowesError> tryParseFormat2(
          @NotNull String jsonErrorBody) {
    try {
      ErrorBodyFormat2 pbError = new Gson().fromJson(jsonErrorBody, ErrorBodyFormat2.class);
      // A JSON object without an errors field parses with a null list.
      if (pbError == null || pbError.errors == null)
        return ImmutableList.of();
      List<PitneyBowesError> errors =
              pbError.errors.stream()
                            .filter(item -> item.errorCode != null)
                            .map(item -> {
                              PitneyBowesError error =
                                      new PitneyBowesError(item.errorCode,
                                              MoreObjects.firstNonNull(item.errorDescription, "no description"));
                              // userMessage becomes additional info, which PitneyBowesErrorsMap
                              // shows under the message.
                              error.setAdditionalInfo(item.userMessage);
                              return error;
                            })
                            .collect(Collectors.toList());
      return ImmutableList.copyOf(errors);
    } catch (JsonSyntaxException e) {
      return ImmutableList.of();
    }
  }


  @NotNull
  private static ImmutableList<PitneyBowesError> tryParseFormat3(
          @NotNull String jsonErrorBody) {
    try {
      ErrorBodyFormat3[] pbErrors = new Gson().fromJson(jsonErrorBody, ErrorBodyFormat3[].class);
      if (pbErrors == null)
        return ImmutableList.of();
      List<PitneyBowesError> errors =
              Arrays.stream(pbErrors)
                    .filter(item -> item.key != null && item.message != null)
                    .map(item -> new PitneyBowesError(item.key, item.message))
                    .collect(Collectors.toList());
      return ImmutableList.copyOf(errors);
    } catch (JsonSyntaxException e) {
      return ImmutableList.of();
    }
  }

}
