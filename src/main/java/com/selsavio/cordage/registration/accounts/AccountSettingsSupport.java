/*
 * Type with no methods, produced per account by AccountSettingsControllerFactory.
 */
package com.selsavio.cordage.registration.accounts;

public interface AccountSettingsSupport {

}
