/*
 * Declares an empty model class that holds no fields and has no behavior.
 */
package com.ixmevel.model;

public class OriginalBean {

}
