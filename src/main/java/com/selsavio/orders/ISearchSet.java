package com.selsavio.orders;

/* Marker interface for searchable classes */
public interface ISearchSet {

}
