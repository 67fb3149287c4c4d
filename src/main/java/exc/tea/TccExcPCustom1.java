/*
 * Declares an empty public class with no fields or methods.
 */
package exc.tea;

public class TccExcPCustom1 {}
