package com.selsavio.cordage.registration;

import java.util.HashMap;

/**
 * Named values exchanged with the key service for one key type.
 */
public class KeyInfoSet extends HashMap<String, String> {
}
