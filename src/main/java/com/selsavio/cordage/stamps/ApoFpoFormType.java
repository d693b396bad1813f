/*
 * Defines form type options that register themselves in the shared values list as they are built,
 * plus Transformers that map between an option and its stored code string.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.util.Option;
import com.selsavio.cordage.util.OptionList;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;

public class ApoFpoFormType extends Option {
  /**
   * Must be declared before the constants, because each constructor adds to it during static
   * initialization.
   */
  public static OptionList values = new OptionList();
  public static ApoFpoFormType CUSTOMS_FORM_CN22 = new ApoFpoFormType("Customs Form CN 22", "NormalCN22");
  public static ApoFpoFormType CUSTOMS_FORM_CP72 = new ApoFpoFormType("Customs Form CP 72", "NormalCP72");

  public ApoFpoFormType(String name, String code) {
    super(name, code);
    values.add(this);
  }

  public static @NotNull Transformer fromCodeString  = new Transformer() {
    // Wraps the code in DBString and looks the option up by code; the input must be a String or
    // the cast throws.
    public Object transform(Object o) { return values.getByCode(DBString.of((String)o)); }
  };

  public static Transformer toCodeString  = new Transformer() {
    public Object transform(Object o) {
      // A null option maps to a null code.
      if (o == null) return null;
      ApoFpoFormType t = (ApoFpoFormType)o;
      return t.code;
    }
  };
}
