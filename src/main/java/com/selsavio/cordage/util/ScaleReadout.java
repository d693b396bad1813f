package com.selsavio.cordage.util;

import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scale's reading from the external dump_scales binary, stored in decimilligrams (1 g = 10000
 * dmg).
 */
public class ScaleReadout {
   private static Logger log = Logger.getLogger(ScaleReadout.class);
   private static Logger trace = Logger.getLogger("trace");
   private static String scalePath;
   /**
    * Set once the driver fails to load. Every later poll then returns an empty array without
    * running anything.
    */
   private static boolean disabled = false;
   private final String manufacturer;
   private final String product;
   @NotNull
   private final DBWeight weight;

   /**
    * To access physical scales, this code executes a native binary to poll the scales on local USB
    * ports.  This binary is built for either mac or windows.
    *
    * Users will be able to open the CoreScaleWidget on any platform they wish.  If they click the
    * button to poll, there may or may not actually be a scale.
    *
    * It searches all available USB HID devices for ones that publish the Weighing device usage page.
    * This static class performs a global USB HID scan. It is not a device-specific USB driver.
    *
    * @return the readouts of all scales that reported a unit
    */
   @NotNull
   public static synchronized ScaleReadout[] pollScales() {
      if (disabled) {
         return new ScaleReadout[0];
      }
      try {
         return _pollScales();
      } catch (Exception e) {
         // we are being very careful not to update the object until the end, so a throw does not even imply the scale driver
         // might be in a bad state.  Convert to assertion error.
         AssertionError ae = new AssertionError();
         ae.initCause(e);
         throw ae;
      }
   }

   @NotNull
   private static synchronized ScaleReadout[] _pollScales() throws IOException, InterruptedException, JSONException {
      // warmup sets scalePath and calls pollScales again. This works because Java monitors are
      // reentrant on the class lock.
      if (scalePath == null) {
         ScaleReadout.warmup();
      }
      // On other platforms no binary is run. Such platforms are therefore never disabled, only
      // empty.
      if (!CoreUtil.isMac() && !CoreUtil.isWindows()) {
         return new ScaleReadout[0];
      }
      long t = System.currentTimeMillis();
      Process child = Runtime.getRuntime().exec(new String[] {scalePath});
      // Closing stdin keeps the child from waiting on input.
      child.getOutputStream().close(); // we will write no stdin
      String[] lines = CoreUtil.readLinesToArray(child.getInputStream());
      CoreUtil.multiTock(t, "scale_dump run");

      String line = "";
      // Output lines are joined with no separator into one JSON array text.
      for (String inLine : lines) {
         line += inLine;
      }
      // Anything shorter than "[]" is treated as a broken driver. pollScales turns the throw into
      // an AssertionError, which makes warmup disable scales.
      if (line.length() < 2) {
         log.error("Unexpected scale output: " + Debug.dump(lines));
         throw new AssertionError("Scale poll failed.");
      }
      trace.debug("Scale output: '" + line + "'");

      JSONArray json;
      // Unparseable output returns no scales but leaves scale support enabled.
      try {
         json = new JSONArray(line);
      } catch (JSONException e) {
         log.error("Unable to parse scale readout", e);
         trace.error("Unexpected scale readout: " + line);
         return new ScaleReadout[0];
      }
      ArrayList<ScaleReadout> scales = new ArrayList<ScaleReadout>();
      scanScales:
      for (int i = 0; i < json.length(); i++) {
         JSONObject pollPiece = json.getJSONObject(i);
         JSONArray elements = pollPiece.getJSONArray("elements");

         long raw_weight = 0;
         int kHIDPage_WeighingDevice = 0x8d;
         final int kHIDUsage_WD_DataWeight = 0x40;
         final int kHIDUsage_WD_DataScaling = 0x41;
         int kHIDUsage_WD_WeightUnit = 0x50;
         int kHIDUsage_WD_WeightUnitMilligram = 0x51;
         int kHIDUsage_WD_WeightUnitGram = 0x52;
         int kHIDUsage_WD_WeightUnitKilogram = 0x53;
         int kHIDUsage_WD_WeightUnitCarats = 0x54;
         int kHIDUsage_WD_WeightUnitTaels = 0x55;
         int kHIDUsage_WD_WeightUnitGrains = 0x56;
         int kHIDUsage_WD_WeightUnitPennyweights = 0x57;
         int kHIDUsage_WD_WeightUnitMetricTon = 0x58;
         int kHIDUsage_WD_WeightUnitAvoirTon = 0x59;
         int kHIDUsage_WD_WeightUnitTroyOunce = 0x5a;
         final int kHIDUsage_WD_WeightUnitOunce = 0x5b;
         final int kHIDUsage_WD_WeightUnitPound = 0x5c;
         int kHIDUsage_WD_ScaleStatus = 0x70;
         int kHIDUsage_WD_ScaleStatusFault = 0x71;
         int kHIDUsage_WD_ScaleStatusStableAtZero = 0x72;
         int kHIDUsage_WD_ScaleStatusInMotion = 0x73;
         int kHIDUsage_WD_ScaleStatusWeightStable = 0x74;
         int kHIDUsage_WD_ScaleStatusUnderZero = 0x75;
         int kHIDUsage_WD_ScaleStatusOverWeightLimit = 0x76;
         int kHIDUsage_WD_ScaleStatusRequiresCalibration = 0x77;
         int kHIDUsage_WD_ScaleStatusRequiresRezeroing = 0x78;

         /** Readouts must be multiplied by this */
         int unitMultiplier = 0;
         /** Readouts must be multiplied by 10^this */
         int unitExponent = 0;

         for (int j = 0; j < elements.length(); j++) {
            JSONObject element = elements.getJSONObject(j);
            int reportId = element.getInt("report");

            /**
             * We are looking for a serial polling status message.
             */
            if (reportId == 0x3) {

               int usagePage = element.getInt("usagePage");
               int usage = element.getInt("usage");

               if (usagePage != kHIDPage_WeighingDevice) {
                  // this is not the weighing device page.
                  continue;
               }

               // Unselected units (0x51 to 0x5c with value 0) are skipped. A selected unit other
               // than ounce or pound reaches the default branch and drops the whole scale.
               if (usage > kHIDUsage_WD_WeightUnit && usage <= kHIDUsage_WD_WeightUnitPound) {
                  // this is a unit, not a weight reading
                  if (element.getInt("value") == 0) {
                     // we do not want 'not selected units'
                     continue;
                  }
               }

               // Status flags 0x71 to 0x78 are skipped. Any other usage on this page, including
               // 0x50 and 0x70 themselves, reaches the default branch.
               if (usage > kHIDUsage_WD_ScaleStatus && usage <= kHIDUsage_WD_ScaleStatusRequiresRezeroing) {
                  // this is a scale status flag
                  continue;
               }

               switch (usage) {
                  case kHIDUsage_WD_DataWeight:
                     raw_weight = element.getLong("value");
                     break;
                  case kHIDUsage_WD_DataScaling:
                     unitExponent = element.getInt("value");
                     break;
                  case kHIDUsage_WD_WeightUnitOunce:
                     // 1 oz = 28.3495 g = 283495 dmg, and 1 lb = 453.5924 g = 4535924 dmg.
                     unitMultiplier = 283495; // These values are constants, in decimilligram, that need to be multiplied by the reading.
                     break;
                  case kHIDUsage_WD_WeightUnitPound:
                     unitMultiplier = 4535924;
                     break;
                  default:
                     log.warn(String.format("Scale %s %s reported usage: 0x%X, value: %d",
                           pollPiece.getString("manufacturer"), pollPiece.getString("product"), usage, element.getLong("value")));
                     continue scanScales; // skip this scale, go to next scale
               }
            }
         } // end for j up to elements
         // A scale with no selected unit is logged and left out of the result.
         if (unitMultiplier == 0) {
            // no weight reading
            log.warn("Scale " + pollPiece.getString("manufacturer") + pollPiece.getString("product") + " indicated no unit.");
         } else {
            // The compound assignment truncates the double back to int. Pound with exponent -1
            // gives 453592, so a raw 125 becomes 56699000 dmg = 5669.9 g.
            unitMultiplier *= Math.pow(10, unitExponent);
            long dmg = raw_weight * unitMultiplier;
            ScaleReadout readout = new ScaleReadout(pollPiece.getString("manufacturer"), pollPiece.getString("product"), dmg);
            scales.add(readout);
            trace.info(readout.toString());
         }
      }

      return scales.toArray(new ScaleReadout[0]);
   }

   /**
    * If the scale driver cannot be loaded, the scale panel should be disabled.  This should be done before the scale panel is opened.
    */
   public static void warmup() {
      // Paths are built relative to the application path. On macOS the binary sits in the bundle's
      // MacOS directory.
      if (CoreUtil.isWindows()) {
         scalePath = ApplicationProvider.getInstance().getApplication().getPath() + "dump_scales.exe";
      } else {
         // os x - in a bundle, the scale driver is in the peer dir to the package jar dir
         scalePath = ApplicationProvider.getInstance().getApplication().getPath() + "../../MacOS/dump_scales";
      }
      // Runs a first poll to prove the driver loads. Only an AssertionError counts as failure, and
      // it disables later polls.
      try {
         pollScales();
      } catch (AssertionError e) {
         log.error(e, e);
         ApplicationProvider.getInstance().getApplication().displayErrorDialog(
            "The scale driver could not be loaded. Scale support has been disabled.", false);
         disabled = true;
      }
   }

   private ScaleReadout(String manufacturer, String product, long dmg) {
      this.manufacturer = manufacturer;
      this.product = product;
      this.weight = DBWeight.of(DBDecimal.of(dmg), DBWeight.Unit.DMG);
   }

   @Override
   @NotNull
   public String toString() {
      // Always formatted in grams, whatever unit the scale reported.
      return getManufacturer() + " " + getProduct() + ": " + getWeight().toStringForce(DBWeight.Unit.G) + " g";
   }

   public String getProduct() {
      return product;
   }

   public String getManufacturer() {
      return manufacturer;
   }

   @NotNull
   public DBWeight getWeight() {
      return weight;
   }
}
