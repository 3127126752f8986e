/*
 * An empty class with no fields, methods or annotations.
 */
package com.melrobex.sencorhealth.model.persistance;

public class WeightItem{
}
