/*
 * Stand-in for the database driver's base type of SQL values held in an ARRAY.
 */
package oracle.sql;

/**
 * Empty here, unlike the driver's Datum, which holds the value's bytes.
 */
public class Datum {
}
