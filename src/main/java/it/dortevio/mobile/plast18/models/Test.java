/*
 * Empty model class with no fields or behaviour.
 */
package it.dortevio.mobile.plast18.models;

public class Test {
}
