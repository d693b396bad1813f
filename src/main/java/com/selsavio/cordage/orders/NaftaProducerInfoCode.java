/*
 * Defines the fixed set of NAFTA producer-information answers as options, each pairing a
 * description with a short code, and builds lookup maps between the two. Every constructor call
 * appends the new instance to the shared values list, so the constants, getNames and both maps all
 * see the same four entries in declaration order. The static fields are initialised top to bottom,
 * which is why the list comes first and the transformers come last.
 */
package com.selsavio.cordage.orders;

import com.selsavio.cordage.util.Option;
import com.selsavio.cordage.util.OptionList;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.TransformerUtils;
import org.apache.commons.collections.map.DefaultedMap;
import org.jetbrains.annotations.NotNull;

public class NaftaProducerInfoCode extends Option {
  
  @NotNull
	public static OptionList values = new OptionList();
	
	public static final NaftaProducerInfoCode YES = new NaftaProducerInfoCode("Shipper is the producer of the good", "Yes");
	public static final NaftaProducerInfoCode NO_1 = new NaftaProducerInfoCode("Good qualifies as an originating good", "No[1]");
	public static final NaftaProducerInfoCode NO_2 = new NaftaProducerInfoCode("Producer\u2019s written representation that the good qualifies as an originating good", "No[2]");
	public static final NaftaProducerInfoCode NO_3 = new NaftaProducerInfoCode("Completed and signed Certificate for the good voluntarily provided to the exporter by the producer", "No[3]");
	

	/**
	 * Package-private, so new codes can only be made here; each one is registered in values as a
	 * side effect.
	 */
	NaftaProducerInfoCode(String description, String code) {
	  super(description, code);
	  values.add(this);
	}


  @SuppressWarnings("unchecked")
  public static Map getDescriptionsToCodesAsDBString() {
    Map <String, DBString> m = new HashMap <String, DBString>();
    for (Option each: values) {
      m.put(each.description, DBString.of(each.code));
    }
    return DefaultedMap.decorate(m, DBString.of());
  }
  
  @SuppressWarnings("unchecked")
  public static Map getDBStringCodesToDescriptions() {
    // The inverted map is a plain map, so an unknown code gives null here rather than the default.
    return MapUtils.invertMap(getDescriptionsToCodesAsDBString());
  }
  
  /**
   * Built once from the maps as they are at class initialisation, so it has to stay below the four
   * constants.
   */
  public static Transformer codeFromDescriptionString = TransformerUtils.mapTransformer(getDescriptionsToCodesAsDBString());
  
  public static Transformer descriptionFromCodeString = TransformerUtils.mapTransformer(getDBStringCodesToDescriptions());  
  
  @NotNull
  public static List<String> getNames(){
    List<String> names = new ArrayList<String>();
    for (Option code: values){
      names.add((code).getDescription());
    }
    return names;
  }
  
}
