package com.selsavio.cordage.plugins;

import org.jetbrains.annotations.Nullable;

/** 
 * Interface for the main selsavio app.
 */
public interface PluginUIManager {
  
  /**
   * Returns the blatantAdMenuItem.
   * @return the blatantAdMenuItem.
   */
  @Nullable public IMenuDescriptor getBlatantAdMenuItem();
  
  /**
   * Check if the user is logged in.
   */
  public boolean checkLogin();

  /** Updates the selected orders. */
  public void updateSelectedOrders();
  
  /**
   * Voids the selected shipments.
   */
  public void voidSelectedShipments();
  
}
