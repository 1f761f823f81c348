/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.app.loufenggeapp;

public class DataBindingTriggerClass {
}
