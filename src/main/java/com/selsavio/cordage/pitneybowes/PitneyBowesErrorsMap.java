/*
 * Turns a PitneyBowesError into a message to show a user. Known error codes are replaced with
 * fixed wording, and any other code keeps the message Pitney Bowes sent. In both cases the error's
 * additional info, when present, is appended on its own line.
 */
package com.selsavio.cordage.pitneybowes;

import com.google.common.collect.ImmutableMap;

import org.jetbrains.annotations.NotNull;

public class PitneyBowesErrorsMap {

  /**
   * Keyed by the exact errorCode string, so several codes share the same text and any code not
   * listed falls through to the service's own message.
   */
  @NotNull
  private static final ImmutableMap<String, String> overridenErrors =
      ImmutableMap.<String, String>builder()
                  .put("1000033", "Pitney Bowes Account authorization failed. " +
                      "Check your merchant account.")
                  .put("1000032", "Pitney Bowes Account authorization failed. " +
                      "Check your merchant account.")

                  .put("1000050", "Shipment failed. Check the order settings.")
                  .put("1009997", "Shipment failed. Check the order settings.")

                  .put("1019999", "Pitney Bowes reported an internal error. Try again later.")
                  .put("1150005", "Pitney Bowes reported an internal error. Try again later.")

                  .put("1029999", "Pitney Bowes reported an internal error. Try again later.")
                  .put("1049999", "Pitney Bowes reported an internal error. Try again later.")
                  .put("PB-APIM-ERR-1000", "Pitney Bowes reported an internal error. Try again later.")
                  .build();

  @NotNull
  public static String getAdaptedErrorMsg(@NotNull PitneyBowesError error) {
    // A null lookup means the code is not overridden, so the original message is used.
    String msg = overridenErrors.get(error.getErrorCode());
    if (msg == null)
      msg = error.getMessage();
    return combineAdditionalInfo(msg, error);
  }

  @NotNull
  private static String combineAdditionalInfo(@NotNull String msg, @NotNull PitneyBowesError error) {
    if (error.getAdditionalInfo() != null) {
      // A literal "\n" is used rather than %n, so the separator does not depend on the platform.
      // For example, code 1000050 with additional info "x" gives "Shipment failed. Check the order
      // settings.\nx".
      msg = String.format("%s\n%s", msg, error.getAdditionalInfo());
    }
    return msg;
  }

}
