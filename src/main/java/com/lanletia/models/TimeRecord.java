/*
 * An empty Serializable type with no fields or methods, so it carries no data.
 */
package com.lanletia.models;

import java.io.Serializable;

public class TimeRecord implements Serializable {
}
