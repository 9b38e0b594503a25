/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package it.dortevio.mobile.plast18.models.configuration;

public class Configuration {
}
