package com.selsavio.cordage.model;

/**
 * A buffer for use with ModelEntry objects.
 */
public abstract class ModelBuffer {}
