/*
 * Declares an empty public class with no fields or methods.
 */
package com.melrobex.sencorhealth;

public class DataBindingInfo {
}
