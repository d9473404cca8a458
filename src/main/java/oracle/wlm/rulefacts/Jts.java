/*
 * Lets facts of every kind report the step they were recorded at.
 */
package oracle.wlm.rulefacts;

/**
 * A fact that belongs to one step of the rules' time: the facts of a step are logged together.
 */
public interface Jts
{
    int getTime();
}
