/*
 * Resolves the callback's named public method on the target class, preferring one that takes a
 * Notification and falling back to a no-argument method of the same name.
 */
package com.selsavio.cordage.notificationcenter;

import com.selsavio.cordage.util.GeneralCallback;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

public class NotificationCallback extends GeneralCallback<Notification> {
  
  public NotificationCallback(@NotNull Object callbackObject, @NotNull String cbSelector) {
    super(callbackObject, cbSelector);
  }

  @Override
  protected @NotNull Method getMethod(@NotNull Class<?> targetClass, @NotNull String cbSelector) throws NoSuchMethodException {
    try {
      return targetClass.getMethod(cbSelector, Notification.class);
    }
    catch (NoSuchMethodException e) {
      return targetClass.getMethod(cbSelector);
    }
  }
}
