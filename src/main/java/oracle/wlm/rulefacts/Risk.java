/*
 * Two risk levels; ServerPoolFound starts every pool at GREEN.
 */
package oracle.wlm.rulefacts;

/**
 * The memory-pressure risk of a server or pool.
 */
public enum Risk
{
    GREEN,
    RED
}
