package com.selsavio.cordage.model;

/**
 * Thrown when attempting to access a ready-cloud container value that causes DB access when no DB connection is
 * present.
 */
public class NullContainerBufferException extends Exception {

}
